package flipboard.gui.section;

/**
 * Told by the SectionScrubber when the reader drags it to another page and when the drag ends.
 */
public interface SectionScrubberListener {
    /**
     * position is the index of the page the scrubber was dragged to.
     */
    void onScrubberPositionChanged(int position);

    void onScrubberStopped();
}

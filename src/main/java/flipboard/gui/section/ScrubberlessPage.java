package flipboard.gui.section;

/**
 * Marks a page during which the tablet scrubber is hidden.
 */
public interface ScrubberlessPage {
}

/*
 * Jumps the scrubber and the fragment to the captured page position, then, when an ad manager
 * exists, queues a task to run after the next render that reports the fragment's current page
 * index. The index is read right after setCurrentPageIndex, so the report reflects this jump.
 */
package flipboard.gui.section;

final class SectionFragment$35 implements Runnable {
    final SectionFragment fragment;
    final int position;
    final SectionScrubber scrubber;

    SectionFragment$35(SectionFragment fragment, SectionScrubber scrubber, int position) {
        this.fragment = fragment;
        this.scrubber = scrubber;
        this.position = position;
    }

    public final void run() {
        this.scrubber.setPosition(this.position);
        this.fragment.setCurrentPageIndex(this.position);
        if (this.fragment.adManager != null) {
            this.fragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onRightScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$35$1(this, this.fragment.currentPageIndex));
        }
    }
}

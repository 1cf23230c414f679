/*
 * Moves the scrubber and the fragment back to page 0, then, if an ad manager exists, queues a task
 * to run after the next render that reports the fragment's current page index to it. That index is
 * read after setCurrentPageIndex(0), so the report carries the value set here.
 */
package flipboard.gui.section;

final class SectionFragment$33 implements Runnable {
    final SectionFragment fragment;
    final SectionScrubber scrubber;

    SectionFragment$33(SectionFragment fragment, SectionScrubber scrubber) {
        this.fragment = fragment;
        this.scrubber = scrubber;
    }

    public final void run() {
        this.scrubber.setPosition(0);
        this.fragment.setCurrentPageIndex(0);
        if (this.fragment.adManager != null) {
            this.fragment.flipboardManager.runOnUiThreadAfterRender("SectionFragment:onLeftScrubberLabelClicked:runOnUIThreadAfterRender:run", new SectionFragment$33$1(this, this.fragment.currentPageIndex));
        }
    }
}

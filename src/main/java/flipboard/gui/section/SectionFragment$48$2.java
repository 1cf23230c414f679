/*
 * Runnable that refreshes the outer fragment's scrubber; it is queued on the UI thread when audio
 * becomes inactive.
 */
package flipboard.gui.section;

final class SectionFragment$48$2 implements Runnable {
    final SectionFragment$48 parent;

    SectionFragment$48$2(SectionFragment$48 parent) {
        this.parent = parent;
    }

    public final void run() {
        this.parent.fragment.refreshScrubber();
    }
}

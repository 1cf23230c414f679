/*
 * Passes the captured position to the ad manager's onPageChanged; adManager is not checked here,
 * so it must be set when this runs.
 */
package flipboard.gui.section;

final class SectionFragment$36 implements Runnable {
    final SectionFragment fragment;
    final int position;

    SectionFragment$36(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public final void run() {
        this.fragment.adManager.onPageChanged(this.position);
    }
}

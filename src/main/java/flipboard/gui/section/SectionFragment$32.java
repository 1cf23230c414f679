/*
 * Runnable that passes the captured position to the ad manager's onPageChanged; it does nothing
 * when the fragment has no ad manager.
 */
package flipboard.gui.section;

final class SectionFragment$32 implements Runnable {
    final int position;
    final SectionFragment fragment;

    SectionFragment$32(SectionFragment fragment, int position) {
        this.fragment = fragment;
        this.position = position;
    }

    public final void run() {
        if (this.fragment.adManager != null) {
            this.fragment.adManager.onPageChanged(this.position);
        }
    }
}

/*
 * Runnable that passes the captured page index to the outer fragment's ad manager;
 * SectionFragment$35 checks adManager for null before queuing it.
 */
package flipboard.gui.section;

final class SectionFragment$35$1 implements Runnable {
    final int position;
    final SectionFragment$35 parent;

    SectionFragment$35$1(SectionFragment$35 parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    public final void run() {
        this.parent.fragment.adManager.onPageChanged(this.position);
    }
}

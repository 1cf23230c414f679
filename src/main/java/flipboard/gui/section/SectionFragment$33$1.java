/*
 * Runnable that passes the captured page index to the outer fragment's ad manager; the null check
 * on adManager happens in SectionFragment$33 before this is queued.
 */
package flipboard.gui.section;

final class SectionFragment$33$1 implements Runnable {
    final int position;
    final SectionFragment$33 parent;

    SectionFragment$33$1(SectionFragment$33 parent, int position) {
        this.parent = parent;
        this.position = position;
    }

    public final void run() {
        this.parent.fragment.adManager.onPageChanged(this.position);
    }
}

package flipboard.gui.section;

final class SectionFragment$36 implements Runnable {
    final /* synthetic */ SectionFragment fragment;
    final /* synthetic */ int position;

    SectionFragment$36(SectionFragment fragment, int i) {
        this.fragment = fragment;
        this.position = i;
    }

    /**
     * No null check on adManager here; the caller must ensure it is set.
     */
    public final void run() {
        this.fragment.adManager.onPageChanged(this.position);
    }
}

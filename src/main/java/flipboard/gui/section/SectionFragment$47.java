/*
 * Runnable that shows fetch progress, sets both reloadRequested and needsReload, and only then
 * starts a section fetch, so both flags are already true when fetch is called.
 */
package flipboard.gui.section;



final class SectionFragment$47 implements Runnable {
    final SectionFragment fragment;

    SectionFragment$47(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment.showFetchProgress();
        this.fragment.reloadRequested = true;
        this.fragment.needsReload = true;
        this.fragment.section.fetch(false, null, null);
    }
}

package flipboard.gui.section;

import flipboard.service.FLAdManager;

final class SectionFragment$46 implements Runnable {
    final /* synthetic */ SectionFragment fragment;
    final /* synthetic */ int position;

    SectionFragment$46(SectionFragment fragment, int i) {
        this.fragment = fragment;
        this.position = i;
    }

    /**
     * Asks the ad manager, if any, to refresh ads for this page, passing true.
     */
    public final void run() {
        FLAdManager fLAdManager = this.fragment.adManager;
        if (fLAdManager != null) {
            fLAdManager.refreshAds(this.position, true);
        }
    }
}

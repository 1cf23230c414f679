package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

final class SectionFragment$41 implements com.facebook.ads.c {
    final /* synthetic */ SectionFragment fragment;
    final /* synthetic */ com.facebook.ads.g nativeAd;
    FlipboardActivity activity;

    public final void a(com.facebook.ads.a_2 ad) {
        System.out.println("Ad clicked: " + ad);
        this.activity.getProgressView().showStatus(R.drawable.progress_check, "Native ad clicked");
    }

    SectionFragment$41(SectionFragment fragment, com.facebook.ads.g nativeAd) {
        this.fragment = fragment;
        this.nativeAd = nativeAd;
        this.activity = SectionFragment.access$4800(fragment);
    }

    /**
     * Even on error an ad item is put at the front of ungroupedItems, and the status says it is
     * fake.
     */
    public final void a(com.facebook.ads.a_2 ad, com.facebook.ads.b_2 adError) {
        System.out.println("Error: " + ad + " - " + adError.h + " (" + adError.g + ")");
        this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.nativeAd, null));
        this.activity.getProgressView().showStatus(R.drawable.progress_fail, "No ad from Facebook, inserting fake ad");
    }

    /**
     * Puts the loaded ad first in ungroupedItems so it is laid out ahead of other items.
     */
    public final void a() {
        this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.nativeAd, null));
        this.activity.getProgressView().showStatus(R.drawable.progress_check, "Successfully inserted ad");
    }
}

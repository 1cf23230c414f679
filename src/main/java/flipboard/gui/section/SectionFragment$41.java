/*
 * Facebook native-ad listener that puts an ad item at the front of the fragment's ungroupedItems
 * and reports the outcome as a toaster message. A load error still inserts an item built from the
 * same NativeAd, with a message saying a fake ad was inserted. A click only logs and shows a
 * message.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.util.NativeAdHelper;

final class SectionFragment$41 implements com.facebook.ads.AdListener {
    final SectionFragment fragment;
    final com.facebook.ads.NativeAd nativeAd;
    /**
     * Set once in the constructor from SectionFragment.access$4800; every callback dereferences it
     * without a null check.
     */
    FlipboardActivity activity;

    public final void onAdClicked(com.facebook.ads.Ad ad) {
        System.out.println("Ad clicked: " + ad);
        this.activity.getToaster().show(R.drawable.progress_check, "Native ad clicked");
    }

    SectionFragment$41(SectionFragment fragment, com.facebook.ads.NativeAd nativeAd) {
        this.fragment = fragment;
        this.nativeAd = nativeAd;
        this.activity = SectionFragment.access$4800(fragment);
    }

    public final void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
        System.out.println("Error: " + ad + " - " + adError.errorMessage + " (" + adError.errorCode + ")");
        // Index 0 puts the ad item ahead of every other ungrouped item.
        this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.nativeAd, null));
        this.activity.getToaster().show(R.drawable.progress_fail, "No ad from Facebook, inserting fake ad");
    }

    public final void onAdLoaded() {
        this.fragment.ungroupedItems.add(0, NativeAdHelper.createFacebookAdItem(this.nativeAd, null));
        this.activity.getToaster().show(R.drawable.progress_check, "Successfully inserted ad");
    }
}

/*
 * Handles a loaded Google app-install ad. NativeAdHelper builds the wrapper item, and this
 * listener fills the inner post with the ad's headline, body, store name, call to action and
 * image. It then stores the wrapper on the Ad and emits and completes the subject.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;

final class GoogleAppInstallAdListener implements com.google.android.gms.ads.formats.NativeAppInstallAd.OnAppInstallAdLoadedListener {
    final Ad ad;
    final rx.subjects.SerializedSubject subscriber;
    GoogleAppInstallAdListener(final Ad ad, final rx.subjects.SerializedSubject subscriber) {
        super();
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public final void onAppInstallAdLoaded(final com.google.android.gms.ads.formats.NativeAppInstallAd nativeAd) {
        FLAdManager.log.debug("onAppInstallAdLoaded");
        final FeedItem nativeAdItem = NativeAdHelper.createGoogleAdItem(nativeAd, this.ad);
        final FeedItem adItem = nativeAdItem.refersTo;
        adItem.title = nativeAd.getHeadline();
        adItem.strippedExcerptText = nativeAd.getBody();
        adItem.authorDisplayName = nativeAd.getStore();
        adItem.callToActionText = nativeAd.getCallToAction();
        final Image image = adItem.image;
        // The image size comes from the drawable's intrinsic dimensions. adItem.image was already
        // set by createGoogleAdItem, so it is not null here.
        image.drawable = nativeAd.getImage();
        image.original_width = nativeAd.getImage().getIntrinsicWidth();
        image.original_height = nativeAd.getImage().getIntrinsicHeight();
        adItem.hideCaretIcon = true;
        ad.item = nativeAdItem;
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }
}

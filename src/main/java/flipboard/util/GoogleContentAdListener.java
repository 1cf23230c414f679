/*
 * Handles a loaded Google content ad the same way as the app-install listener, except that the
 * author line comes from the advertiser name instead of the store. The wrapper item from
 * NativeAdHelper gets its inner post filled and is stored on the Ad, and then the Ad is emitted
 * and the subject completed.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;

final class GoogleContentAdListener implements com.google.android.gms.ads.formats.NativeContentAd.OnContentAdLoadedListener {
    final Ad ad;
    final rx.subjects.SerializedSubject subscriber;
    GoogleContentAdListener(final Ad ad, final rx.subjects.SerializedSubject subscriber) {
        super();
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public final void onContentAdLoaded(final com.google.android.gms.ads.formats.NativeContentAd contentAd) {
        FLAdManager.log.debug("onContentAdLoaded");
        final FeedItem nativeAdItem = NativeAdHelper.createGoogleAdItem(contentAd, this.ad);
        // refersTo is the inner post built by createGoogleAdItem; the outer native-ad wrapper is
        // what ends up in ad.item.
        final FeedItem adItem = nativeAdItem.refersTo;
        adItem.title = contentAd.getHeadline();
        adItem.strippedExcerptText = contentAd.getBody();
        adItem.authorDisplayName = contentAd.getAdvertiser();
        adItem.callToActionText = contentAd.getCallToAction();
        final Image image = adItem.image;
        image.drawable = contentAd.getImage();
        image.original_width = contentAd.getImage().getIntrinsicWidth();
        image.original_height = contentAd.getImage().getIntrinsicHeight();
        adItem.hideCaretIcon = true;
        ad.item = nativeAdItem;
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }
}

package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;

/**
 * Same mapping as GoogleAppInstallAdListener, but for content ads.
 */
final class GoogleContentAdListener implements com.google.ads.a.e {
    final Ad ad;
    final rx.g.f subscriber;
    GoogleContentAdListener(final Ad ad, final rx.g.f subscriber) {
        super();
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public final void a(final com.google.ads.a.d contentAd) {
        FLAdManager.log.debug("onContentAdLoaded");
        final Ad ad = this.ad;
        final FeedItem adApiToFeedItem = NativeAdHelper.createGoogleAdItem(contentAd, this.ad);
        final FeedItem adItem = adApiToFeedItem.refersTo;
        adItem.title = contentAd.d();
        adItem.strippedExcerptText = contentAd.f();
        adItem.authorDisplayName = contentAd.h();
        adItem.callToActionText = contentAd.g();
        final Image image = adItem.image;
        // The drawable must be non-null; its intrinsic size becomes the image size.
        image.drawable = contentAd.e();
        image.original_width = contentAd.e().getIntrinsicWidth();
        image.original_height = contentAd.e().getIntrinsicHeight();
        adItem.hideCaretIcon = true;
        ad.item = adApiToFeedItem;
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }
}

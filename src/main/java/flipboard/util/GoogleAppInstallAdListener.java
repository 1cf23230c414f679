package flipboard.util;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.FLAdManager;

/**
 * Turns a loaded Google app-install ad into a feed item and emits the Ad once on the shared
 * subject.
 */
final class GoogleAppInstallAdListener implements com.google.ads.a.c {
    final Ad ad;
    final rx.g.f subscriber;
    GoogleAppInstallAdListener(final Ad ad, final rx.g.f subscriber) {
        super();
        this.ad = ad;
        this.subscriber = subscriber;
    }

    @Override
    public final void a(final com.google.ads.a.b_2 nativeAd) {
        FLAdManager.log.debug("onAppInstallAdLoaded");
        final Ad ad = this.ad;
        final FeedItem adApiToFeedItem = NativeAdHelper.createGoogleAdItem(nativeAd, this.ad);
        final FeedItem adItem = adApiToFeedItem.refersTo;
        adItem.title = nativeAd.d();
        adItem.strippedExcerptText = nativeAd.f();
        adItem.authorDisplayName = nativeAd.h();
        adItem.callToActionText = nativeAd.g();
        final Image image = adItem.image;
        // The drawable is read again for the size, so it must be non-null or this throws.
        image.drawable = nativeAd.e();
        image.original_width = nativeAd.e().getIntrinsicWidth();
        image.original_height = nativeAd.e().getIntrinsicHeight();
        adItem.hideCaretIcon = true;
        // The item is attached before onNext so downstream code sees it filled in.
        ad.item = adApiToFeedItem;
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }
}

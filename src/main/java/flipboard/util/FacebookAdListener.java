/*
 * Bridges Facebook native ad callbacks into the subject AdLoader created. A successful load builds
 * the feed item and emits the Ad, and an error fails the subject with an IOException. A click is
 * passed to FLAdManager's click tracking with the Ad's click value and tracking URLs.
 */
package flipboard.util;

import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.toolbox.Format;

import java.io.IOException;

final class FacebookAdListener implements com.facebook.ads.AdListener {
    final rx.subjects.SerializedSubject subscriber;
    final Ad ad;
    final com.facebook.ads.NativeAd nativeAd;
    FacebookAdListener(final rx.subjects.SerializedSubject subscriber, final Ad ad, final com.facebook.ads.NativeAd nativeAd) {
        super();
        this.subscriber = subscriber;
        this.ad = ad;
        this.nativeAd = nativeAd;
    }

    @Override
    public final void onError(final com.facebook.ads.Ad facebookAd, final com.facebook.ads.AdError error) {
        String message;
        // A null AdError still fails the subject, with a fixed message, so this branch always ends
        // the load.
        if (error != null) {
            message = Format.format("Facebook error %s (%s)", new Object[] { error.errorMessage, error.errorCode });
        } else {
            message = "Facebook error, error object is null";
        }
        this.subscriber.onError(new IOException(message));
    }

    @Override
    public final void onAdLoaded() {
        FLAdManager.log.info("native facebook ad loaded");
        // The item is built from the nativeAd held in this listener, since onAdLoaded receives no
        // arguments.
        this.ad.item = NativeAdHelper.createFacebookAdItem(this.nativeAd, this.ad);
        this.subscriber.onNext(this.ad);
        this.subscriber.onCompleted();
    }

    @Override
    public final void onAdClicked(final com.facebook.ads.Ad facebookAd) {
        FLAdManager.trackClick(this.ad.click_value, this.ad.click_tracking_urls);
        FLAdManager.log.info("native facebook ad clicked");
    }
}

/*
 * Turns one Ad into an Observable that emits that same Ad once its SDK content has loaded. The
 * branch is chosen by ad_type: Google native, Facebook native or full-page DFP. Each SDK reports
 * through listener objects that push into an AsyncSubject behind a SerializedSubject, so the Ad is
 * emitted only on completion. Every returned stream is wrapped with onErrorReturn(AdLoaderNoAd),
 * so any failure, including an unknown type, becomes the Ad marked "no-ad" rather than an error.
 * Facebook requests are throttled through the static NativeAdHelper.lastFacebookRequestTime.
 */
package flipboard.util;

import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.model.Ad;
import flipboard.service.FLAdManager;
import flipboard.service.FlipboardManager;

public final class AdLoader implements rx.functions.Func1 {
    @Override
    public final Object call(final Object o) {
        final Ad ad = (Ad) o;
        rx.Observable requestObservable;
        if (ad.ad_type.equals("native_google")) {
            FlipboardManager.trace("NativeAdHelper:handleGoogleAd");
            // AsyncSubject keeps only the final value and replays it, or an error, to late
            // subscribers. The SerializedSubject wrapper serializes the calls made by the
            // listeners.
            final rx.subjects.SerializedSubject subject = new rx.subjects.SerializedSubject<Object, Object>(rx.subjects.AsyncSubject.create());
            requestObservable = subject;
            final com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(FlipboardApplication.instance, ad.placement_id);
            // Both the app-install and the content format are accepted, and either listener
            // completes the subject; adListener receives the load failure.
            builder.appInstallAdLoadedListener = new GoogleAppInstallAdListener(ad, subject);
            builder.contentAdLoadedListener = new GoogleContentAdListener(ad, subject);
            builder.adListener = new GoogleAdFailedListener(subject);
            final com.google.android.gms.ads.AdLoader adLoader = builder.build();
            FLAdManager.log.debug("Loading Google ad", new Object[0]);
            adLoader.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());

        }
        else if (ad.ad_type.equals("native_facebook")) {
            // When Facebook ads are disabled nativeAd stays null, and the subject below fails at
            // once.
            final boolean facebookAdsDisabled = FlipboardManager.facebookAdsDisabled;
            com.facebook.ads.NativeAd nativeAd = null;
            if (!facebookAdsDisabled) {
                final String placementId = ad.placement_id;
                final long elapsedRealtime = SystemClock.elapsedRealtime();
                // Facebook native ads are requested at most once every 10 seconds
                if (elapsedRealtime - NativeAdHelper.lastFacebookRequestTime > 10000L) {
                    // The timestamp moves only when a request is actually made, so refused
                    // attempts do not extend the wait. Example: last=5000 and now=12000 gives
                    // 7000, which is refused; now=15001 gives 10001, which is allowed. The field
                    // starts at 0, so the first request passes once more than 10 s have passed
                    // since boot.
                    NativeAdHelper.lastFacebookRequestTime = elapsedRealtime;
                    nativeAd = new com.facebook.ads.NativeAd(FlipboardApplication.instance, placementId);
                }
                else {
                    FLAdManager.log.info("not enough time has passed to request a native facebook ad", new Object[0]);
                }
            }
            final rx.subjects.SerializedSubject subject = new rx.subjects.SerializedSubject<Object, Object>(rx.subjects.AsyncSubject.create());
            if (nativeAd != null) {
                nativeAd.adListener = new FacebookAdListener(subject, ad, nativeAd);
                FLAdManager.log.info("requesting native facebook ad", new Object[0]);
                nativeAd.loadAd();
            }
            else {
                // The subject fails before anyone subscribes; AsyncSubject keeps that error, so
                // the later subscriber still gets it and onErrorReturn turns it into a no-ad.
                subject.onError(new RuntimeException("No Facebook native ad object"));
            }
            requestObservable = subject;
        } else {
            if (ad.ad_type.equals("full-page-dfp")) {
                FlipboardManager.trace("NativeAdHelper:handleDFPAd");
                final rx.subjects.SerializedSubject subject = new rx.subjects.SerializedSubject<Object, Object>(rx.subjects.AsyncSubject.create());
                requestObservable = subject;
                // DFP uses dfp_unit_id instead of placement_id, and dfp_template_id keys both the
                // loaded and the click listener maps.
                final com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(FlipboardApplication.instance, ad.dfp_unit_id);
                final String templateId = ad.dfp_template_id;
                final DfpAdListener dfpAdListener = new DfpAdListener(ad, subject);
                final DfpTemplateListener listener = new DfpTemplateListener();
                builder.customTemplateAdLoadedListeners.put(templateId, dfpAdListener);
                builder.customClickListeners.put(templateId, listener);
                builder.adListener = new DfpAdFailedListener(subject);
                final com.google.android.gms.ads.AdLoader adLoader = builder.build();
                FLAdManager.log.debug("Loading DFP ad", new Object[0]);
                adLoader.loadAd(new com.google.android.gms.ads.doubleclick.PublisherAdRequest.Builder().build());

                return requestObservable.onErrorReturn(new AdLoaderNoAd(this, ad));

            }
            // Unknown types fail through the stream instead of throwing, so callers always receive
            // an Ad back.
            requestObservable = rx.Observable.error(new IllegalArgumentException("Unknown ad type: " + ad.ad_type));
            return requestObservable.onErrorReturn(new AdLoaderNoAd(this, ad));

        }
        return requestObservable.onErrorReturn(new AdLoaderNoAd(this, ad));

    }
}

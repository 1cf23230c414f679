// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdListener).
package com.facebook.ads;

/**
 * Callbacks of a NativeAd request, delivered on the main thread.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    /**
     * The real SDK passes the loaded Ad here.
     */
    void onAdLoaded();

    void onAdClicked(Ad ad);
}

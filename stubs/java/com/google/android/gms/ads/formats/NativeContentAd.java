// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeContentAd).
package com.google.android.gms.ads.formats;

/**
 * A native content ad; getAdvertiser names who placed it.
 */
public abstract class NativeContentAd extends NativeAd {
    public abstract String getAdvertiser();

    /**
     * Told when a content ad has loaded.
     */
    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}

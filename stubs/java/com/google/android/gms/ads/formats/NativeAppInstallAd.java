// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAppInstallAd).
package com.google.android.gms.ads.formats;

/**
 * A native ad for an app; getStore names where it is offered.
 */
public abstract class NativeAppInstallAd extends NativeAd {
    public abstract String getStore();

    /**
     * Told when an app-install ad has loaded.
     */
    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}

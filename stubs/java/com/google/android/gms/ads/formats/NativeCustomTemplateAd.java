// Stand-in for Google DFP (com.google.android.gms.ads.formats.NativeCustomTemplateAd).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A DFP ad built from a custom template: its assets are looked up by name.
 */
public interface NativeCustomTemplateAd {
    String getText(String assetName);

    Drawable getImage(String assetName);

    /**
     * Told when an ad of the registered template has loaded.
     */
    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    /**
     * Registered per template to take clicks on the ad's assets.
     */
    interface OnCustomClickListener {
    }
}

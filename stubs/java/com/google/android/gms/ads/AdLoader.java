// Stand-in for Google Mobile Ads and DFP (com.google.android.gms.ads.AdLoader). It reaches no ad
// server: every request answers "no fill" through the AdListener, as the real SDK does when no
// ad is available.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeCustomTemplateAd;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads native ads for one ad unit and reports to the listeners set on its Builder, on the main
 * thread.
 */
public final class AdLoader {
    final AdListener adListener;

    AdLoader(Builder builder) {
        this.adListener = builder.adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(AdListener.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    /**
     * Collects the listeners for each kind of ad; custom template listeners are keyed by template
     * id.
     */
    public static final class Builder {
        public AdListener adListener;
        public NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallAdLoadedListener;
        public NativeContentAd.OnContentAdLoadedListener contentAdLoadedListener;
        public final Map<String, NativeCustomTemplateAd.OnCustomTemplateAdLoadedListener> customTemplateAdLoadedListeners = new HashMap<>();
        public final Map<String, NativeCustomTemplateAd.OnCustomClickListener> customClickListeners = new HashMap<>();

        /**
         * This stub drops the context and the ad unit id. The SDK's Builder keeps them to address
         * the requests its AdLoader sends.
         */
        public Builder(Context context, String adUnitId) {
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}

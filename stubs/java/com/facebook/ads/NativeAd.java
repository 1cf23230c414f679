// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.NativeAd). It reaches no ad
// server: every load answers "no fill" through AdListener.onError, as the real SDK does when no
// ad is available.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A native ad for one placement. Set adListener before loadAd(); the answer arrives on the main
 * thread. content is only meaningful once isAdLoaded() is true.
 */
public class NativeAd implements Ad {
    private static int nextId;

    /** Identifies this ad object; unique within the process. */
    public final String id;
    public AdListener adListener;
    /** The loaded ad's texts and cover image; null until an ad has loaded. */
    public Content content;

    /**
     * The context is unused; the real SDK uses it to request ads.
     */
    public NativeAd(Context context, String placementId) {
        synchronized (NativeAd.class) {
            this.id = placementId + "-" + (nextId++);
        }
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    adListener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return content != null;
    }

    /**
     * The texts and cover image of a loaded ad.
     */
    public static final class Content {
        public String title;
        public String body;
        public String callToAction;
        public String socialContext;
        public Image coverImage;
    }

    /**
     * An ad image: where to fetch it and its size in pixels.
     */
    public static final class Image {
        public String url;
        public int width;
        public int height;
    }
}

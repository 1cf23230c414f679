// Stand-in for Google Mobile Ads (com.google.android.gms.ads.formats.NativeAd).
package com.google.android.gms.ads.formats;

import android.graphics.drawable.Drawable;

/**
 * A loaded native ad: its headline, body, call to action and image.
 */
public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract Drawable getImage();
}

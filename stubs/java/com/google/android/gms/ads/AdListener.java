// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener).
package com.google.android.gms.ads;

/**
 * Receives the outcome of an AdLoader request that did not produce an ad.
 */
public abstract class AdListener {
    /** No ad was available for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public void onAdFailedToLoad(int errorCode) {
    }
}

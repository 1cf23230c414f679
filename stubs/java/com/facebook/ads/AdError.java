// Stand-in for the Facebook Audience Network SDK (com.facebook.ads.AdError).
package com.facebook.ads;

/**
 * Why an ad request failed: a numeric code and a readable message.
 */
public final class AdError {
    /** No ad is available for the placement. */
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    public final int errorCode;
    public final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return errorCode + ": " + errorMessage;
    }
}

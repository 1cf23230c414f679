// Stand-in for Google DFP (com.google.android.gms.ads.doubleclick.PublisherAdRequest).
package com.google.android.gms.ads.doubleclick;

/**
 * A DFP ad request; it carries no targeting.
 */
public final class PublisherAdRequest {
    PublisherAdRequest() {
    }

    /**
     * Builds a request.
     */
    public static final class Builder {
        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}

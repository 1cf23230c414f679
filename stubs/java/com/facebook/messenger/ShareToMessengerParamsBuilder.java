// Stand-in for the Facebook Messenger SDK (com.facebook.messenger.ShareToMessengerParamsBuilder).
package com.facebook.messenger;

import android.net.Uri;

/**
 * Collects the parts of a ShareToMessengerParams; the uri and mime type are required.
 */
public final class ShareToMessengerParamsBuilder {
    final Uri uri;
    final String mimeType;
    /**
     * The real builder uses setMetaData and setExternalUri instead.
     */
    public String metaData;
    public Uri externalUri;

    ShareToMessengerParamsBuilder(Uri uri, String mimeType) {
        if (uri == null || mimeType == null) {
            throw new NullPointerException("uri and mimeType are required");
        }
        this.uri = uri;
        this.mimeType = mimeType;
    }

    public ShareToMessengerParams build() {
        return new ShareToMessengerParams(this);
    }
}

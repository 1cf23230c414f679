// Stand-in for the Facebook Messenger SDK (com.facebook.messenger.ShareToMessengerParams).
package com.facebook.messenger;

import android.net.Uri;

/**
 * What to share to Messenger: the content uri and its mime type, plus optional metadata and an
 * external uri. Made with newBuilder(uri, mimeType).
 */
public final class ShareToMessengerParams {
    public final Uri uri;
    public final String mimeType;
    public final String metaData;
    public final Uri externalUri;

    ShareToMessengerParams(ShareToMessengerParamsBuilder builder) {
        this.uri = builder.uri;
        this.mimeType = builder.mimeType;
        this.metaData = builder.metaData;
        this.externalUri = builder.externalUri;
    }

    public static ShareToMessengerParamsBuilder newBuilder(Uri uri, String mimeType) {
        return new ShareToMessengerParamsBuilder(uri, mimeType);
    }
}

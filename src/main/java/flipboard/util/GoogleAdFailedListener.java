/*
 * Fails the Google native ad subject with an IOException that names the SDK error code, after the
 * base AdListener has handled the callback. AdLoader then turns that error into a no-ad.
 */
package flipboard.util;

import flipboard.service.FLAdManager;

import java.io.IOException;

final class GoogleAdFailedListener extends com.google.android.gms.ads.AdListener {
    final rx.subjects.SerializedSubject subscriber;
    GoogleAdFailedListener(final rx.subjects.SerializedSubject subscriber) {
        super();
        this.subscriber = subscriber;
    }

    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        super.onAdFailedToLoad(errorCode);
        FLAdManager.log.debug("onAdFailedToLoad (%s)", new Object[] { errorCode });
        this.subscriber.onError(new IOException("Google error code " + errorCode));
        this.subscriber.onCompleted();
    }
}

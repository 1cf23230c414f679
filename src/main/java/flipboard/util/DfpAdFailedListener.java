/*
 * Reports a failed DFP load by failing the subject with an IOException that names the SDK error
 * code; AdLoader's fallback then turns it into a no-ad.
 */
package flipboard.util;

import flipboard.service.FLAdManager;

import java.io.IOException;

final class DfpAdFailedListener extends com.google.android.gms.ads.AdListener {
    final rx.subjects.SerializedSubject subscriber;
    DfpAdFailedListener(final rx.subjects.SerializedSubject subscriber) {
        super();
        this.subscriber = subscriber;
    }

    @Override
    public final void onAdFailedToLoad(final int errorCode) {
        FLAdManager.log.debug("onAdFailedToLoad (%s)", new Object[] { errorCode });
        this.subscriber.onError(new IOException("Google error code " + errorCode));
        this.subscriber.onCompleted();
    }
}

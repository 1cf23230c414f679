package flipboard.util;

import flipboard.service.FLAdManager;

import java.io.IOException;

/**
 * Turns a DFP load failure into an IOException on the subject.
 */
final class DfpAdFailedListener extends com.google.android.gms.ads.AdListener {
    final rx.subjects.SerializedSubject subscriber;
    DfpAdFailedListener(final rx.subjects.SerializedSubject subscriber) {
        super();
        this.subscriber = subscriber;
    }

    @Override
    public final void onAdFailedToLoad(final int i) {
        FLAdManager.log.debug("onAdFailedToLoad (%s)", new Object[] { i });
        this.subscriber.onError(new IOException("Google error code " + i));
        // onCompleted after onError has no further effect on the stream.
        this.subscriber.onCompleted();
    }
}

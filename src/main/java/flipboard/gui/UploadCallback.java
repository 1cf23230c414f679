/*
 * Bridges the upload-URL request callback into an Rx subscriber. Success emits a PendingImage
 * built from the reply's result string and the local path; failure emits a FlapException carrying
 * the message.
 */
package flipboard.gui;

import flipboard.model.FLObject;
import flipboard.service.FlapCallback;
import flipboard.service.FlapException;
import flipboard.util.PendingImage;
import rx.Subscriber;

final class UploadCallback implements FlapCallback {
    final UploadAction parent;
    final Subscriber subscriber;
    final String url;

    UploadCallback(UploadAction parent, Subscriber subscriber, String url) {
        this.parent = parent;
        this.subscriber = subscriber;
        this.url = url;
    }

    @Override
    public void notifySuccess(Object r) {
        FLObject result = (FLObject) r;
        subscriber.onNext(new PendingImage(result.getString("result"), url));
    }

    @Override
    public void notifyFailure(String message) {
        subscriber.onError(new FlapException(message));
    }
}

package flipboard.toolbox.lifecycle;

import flipboard.util.Log;

import rx.Subscriber;

/**
 * A subscriber whose callbacks all have a default: values and completion are ignored and an error
 * is logged, so a stream that fails never throws at its end. Subclasses override what they need.
 */
public class ResponseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onNext(T value) {
    }

    @Override
    public void onError(Throwable e) {
        // Only a warning: the error ends the stream here and goes no further.
        Log.main.warning("%-E", e);
    }

    @Override
    public void onCompleted() {
    }
}

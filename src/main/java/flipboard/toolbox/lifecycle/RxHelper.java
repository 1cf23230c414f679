package flipboard.toolbox.lifecycle;

import rx.Observable;
import rx.Observable.Transformer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Binds streams to one activity: a bound stream ends with the activity, and its results reach the
 * subscriber on the main thread, so they may touch the screen whatever thread did the work.
 */
public final class RxHelper {
    private final ActivityLifecycleProvider provider;

    public RxHelper(ActivityLifecycleProvider provider) {
        this.provider = provider;
    }

    /**
     * A transformer that ends the stream with the activity and delivers on the main thread.
     */
    public <T> Transformer<T, T> bindTransformer() {
        return new Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> source) {
                // observeOn comes after the lifecycle binding, so whatever the binding lets
                // through reaches the subscriber on the main thread; upstream work keeps its own
                // thread.
                return source.compose(LifecycleTransformers.<T>bindActivity(provider))
                        .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}

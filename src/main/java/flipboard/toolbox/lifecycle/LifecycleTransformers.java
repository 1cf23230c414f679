/*
 * Turns a provider's lifecycle event stream into an RxLifecycle transformer that ends a bound
 * Observable at the matching activity or fragment event.
 */
package flipboard.toolbox.lifecycle;

import com.trello.rxlifecycle.RxLifecycle;

import rx.Observable.Transformer;

public final class LifecycleTransformers {
    public static <T> Transformer<T, T> bindActivity(ActivityLifecycleProvider provider) {
        return RxLifecycle.bindActivity(provider.activityEvents());
    }

    public static <T> Transformer<T, T> bindFragment(FragmentLifecycleProvider provider) {
        return RxLifecycle.bindFragment(provider.fragmentEvents());
    }
}

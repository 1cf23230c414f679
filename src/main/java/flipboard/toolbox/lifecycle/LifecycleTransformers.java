package flipboard.toolbox.lifecycle;

import com.trello.rxlifecycle.RxLifecycle;

import rx.f_2;

public final class LifecycleTransformers {
    /**
     * Returns a transformer that binds a stream to the activity events of the provider.
     */
    public static <T> f_2<T, T> bindActivity(ActivityLifecycleProvider provider) {
        return RxLifecycle.a(provider.activityEvents());
    }

    public static <T> f_2<T, T> bindFragment(FragmentLifecycleProvider provider) {
        return RxLifecycle.b(provider.fragmentEvents());
    }
}

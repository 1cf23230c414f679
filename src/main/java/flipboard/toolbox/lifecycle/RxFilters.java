package flipboard.toolbox.lifecycle;

import rx.functions.Func1;

/**
 * Ready-made filter functions for streams.
 */
public final class RxFilters {
    /**
     * Passes every value that is not null.
     */
    public static final Func1<Object, Boolean> notNull = new Func1<Object, Boolean>() {
        @Override
        public Boolean call(Object value) {
            // Typed on Object so filter(), which takes Func1<? super T, Boolean>, accepts it on a
            // stream of any type.
            return value != null;
        }
    };

    private RxFilters() {
    }
}

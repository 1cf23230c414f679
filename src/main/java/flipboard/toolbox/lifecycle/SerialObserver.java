package flipboard.toolbox.lifecycle;

import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;

/**
 * Turns each list a stream emits into its items, one by one and in order (a null list gives
 * none). Used with flatMap/concatMap.
 */
public final class SerialObserver<T> implements Func1<List<T>, Observable<T>> {
    @Override
    public Observable<T> call(List<T> list) {
        // A null list becomes an empty one, so its inner stream completes with no items instead of
        // failing.
        return Observable.from(list == null ? Collections.<T>emptyList() : list);
    }
}

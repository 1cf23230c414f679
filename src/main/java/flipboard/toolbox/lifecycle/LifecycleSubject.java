/*
 * Broadcasts lifecycle events and lets subscribers watch only chosen event types. onEvent pushes
 * into a serialized publish subject, so concurrent callers are delivered one at a time, and
 * subscribers see only events sent after they subscribe.
 */
package flipboard.toolbox.lifecycle;

import rx.internal.operators.OperatorAsObservable;

public final class LifecycleSubject<T extends LifecycleEvent<M>, M extends Enum> {
    public final rx.subjects.Subject<T, T> subject = rx.subjects.PublishSubject.<T>create().toSerialized();

    public final void onEvent(T event) {
        subject.onNext(event);
    }

    @SafeVarargs
    public final rx.Observable<T> filterEvents(final M... allowed) {
        // The lift hides the subject so subscribers can't push events. An event passes only if its
        // type is one of allowed, compared by identity, so calling with no arguments lets nothing
        // through.
        return subject.lift(OperatorAsObservable.instance()).filter(new rx.functions.Func1<LifecycleEvent<M>, Boolean>() {
            @Override
            public Boolean call(LifecycleEvent<M> event) {
                M type = event.getEventType();
                for (M candidate : allowed) {
                    if (candidate == type) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}

package flipboard.toolbox.lifecycle;

import rx.internal.operators.an;

public final class LifecycleSubject<T extends LifecycleEvent<M>, M extends Enum> {
    public final rx.g.g<T, T> subject = rx.g.b_2.e().f();

    public final void onEvent(T event) {
        subject.onNext(event);
    }

    @SafeVarargs
    public final rx.Observable<T> filterEvents(final M... allowed) {
        // Type comparison uses identity, which holds for enum constants; with no allowed types
        // every event is dropped.
        return subject.a(an.a).b(new rx.b.f<LifecycleEvent<M>, Boolean>() {
            @Override
            public Boolean call(LifecycleEvent<M> event) {
                M type = event.getEventType();
                // Emits only events whose type is in the allowed list.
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

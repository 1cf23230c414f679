package flipboard.toolbox.lifecycle;

import com.trello.rxlifecycle.FragmentEvent;

import rx.Observable;

/**
 * Something whose fragment lifecycle can be watched as a stream of events.
 */
public interface FragmentLifecycleProvider {
    /**
     * Emits the lifecycle events that bindFragment binds streams to.
     */
    Observable<FragmentEvent> fragmentEvents();
}

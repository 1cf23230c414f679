package flipboard.toolbox.lifecycle;

/**
 * An event sent through a {@link LifecycleSubject}; its type is what subscribers filter on.
 */
public interface LifecycleEvent<M> {
    /**
     * M is whatever kind of value names the event's type.
     */
    M getEventType();
}

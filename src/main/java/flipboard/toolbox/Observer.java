package flipboard.toolbox;

/**
 * Receives the messages of an {@link ObserverList} it was added to: the notifying object, the
 * message and its argument.
 */
public interface Observer<E, M, A> {
    /**
     * Called once per notification; the argument may be null.
     */
    void update(E source, M message, A arg);
}

package flipboard.util;

/**
 * A callback handed one value.
 */
public interface Callback2<T> {
    /**
     * Receives the value; nothing is returned to the caller.
     */
    void invoke(T value);
}

package flipboard.model;

/**
 * The server's reply to an action: whether it succeeded and its result.
 */
public class FlapObjectResult<T> {
    public boolean success;
    /**
     * Null when the reply carries no result.
     */
    public T result;
}

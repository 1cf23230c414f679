package flipboard.service;

/**
 * A failed request to the server, carrying the server's or the transport's message.
 */
public class FlapException extends Exception {
    /**
     * Checked, so callers must handle a failed request.
     */
    public FlapException(String message) {
        super(message);
    }
}

package flipboard.model.flapresponse;

/**
 * The server's short link for a URL.
 */
public class ShortenURLResponse {
    public boolean success;
    /**
     * The short link; check success before using it.
     */
    public String result;
}

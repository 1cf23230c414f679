package flipboard.model.flapresponse;

/**
 * The server's short link for a section: {@code result} is the short id, {@code permalink} the
 * section's full address.
 */
public class ShortenSectionResponse {
    public boolean success;
    public String errormessage;
    public String result;
    public String permalink;

    /**
     * The full address, not the short id held in result.
     */
    public String getPermalink() {
        return permalink;
    }
}

package flipboard.model;

/**
 * A section the server suggests as a default for a new user.
 */
public class DefaultSectionInfo {
    /**
     * Identifies the suggested section; the title and image only describe it.
     */
    public String remoteid;
    public String title;
    public String imageURL;
}

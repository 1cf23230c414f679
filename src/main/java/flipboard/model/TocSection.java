package flipboard.model;

/**
 * A section as the user's table of contents keeps it, on the server (in the user state) and in the
 * local database. JSON names are the field names; {@code _private} is "private".
 */
public class TocSection {
    public String remoteid;
    /**
     * The id the server counts unread items under, when it differs from remoteid.
     */
    public String unreadRemoteid;
    public String title;
    public String service;
    public String imageURL;
    public String feedType;
    public String userid;
    /**
     * Underscored because private is a Java keyword; in JSON it is "private".
     */
    public boolean _private;
    public boolean isLibrarySection;
    public boolean isFollowingAuthor;
    public boolean isBlockingAuthor;
    /**
     * Items are shown numbered.
     */
    public boolean enumerated;
    /**
     * The text to show when the section has no items.
     */
    public String noItemsText;
    /**
     * When the section last changed on the server, in seconds.
     */
    public long lastUpdated;

    /**
     * The URL of the section's image.
     */
    public String getImage() {
        // The same value as imageURL.
        return imageURL;
    }
}

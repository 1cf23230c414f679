package flipboard.util;

/**
 * A local image about to be uploaded: the key the server gave for the upload, and the image file.
 */
public final class PendingImage {
    /** The server's key for the upload, sent with it. */
    public final String title;
    /** The path of the image file. */
    public final String path;

    /**
     * Neither value is checked here; either may be null.
     */
    public PendingImage(String title, String path) {
        this.title = title;
        this.path = path;
    }
}

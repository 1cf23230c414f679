package flipboard.sharepackages;

import android.net.Uri;

/**
 * What one share hands to the chosen app, filled in step by step: the item's source URL, its short
 * link and the section's short link, the rendered share image and the text to send.
 */
public class SharePackage {
    /**
     * Each field stays null until the step that fills it has run.
     */
    public String sourceURL;
    public String shortURL;
    public String sectionUrl;
    public Uri imageUri;
    public String text;
}

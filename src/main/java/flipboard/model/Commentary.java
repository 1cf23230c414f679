package flipboard.model;

import java.util.List;

/**
 * One comment (or like or share) on an item, with its author.
 */
public class Commentary {
    public String id;
    public String service;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public String text;
    /**
     * Seconds since the epoch.
     */
    public long dateCreated;
    public boolean canDelete;
    public List<FeedSectionLink> sectionLinks;

    /**
     * The link to the author's profile among the section links, or null.
     */
    public FeedSectionLink findAuthorSectionLink() {
        // The link of type "author"; null when there are no section links or none of that type.
        return FeedSectionLink.find(sectionLinks, "author");
    }

    /**
     * The author's image, or the image of the author's profile link when the comment has none.
     */
    public Image resolveAuthorImage() {
        // An image without a valid url counts as missing.
        if (authorImage != null && authorImage.hasValidUrl()) {
            return authorImage;
        }
        FeedSectionLink author = findAuthorSectionLink();
        if (author != null && author.imageURL != null) {
            // Only the small url is set, from the profile link's image.
            Image image = new Image();
            image.smallURL = author.imageURL;
            return image;
        }
        // May be null, or an image without a valid url, when neither source gives one.
        return authorImage;
    }
}

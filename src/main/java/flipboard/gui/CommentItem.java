package flipboard.gui;

import flipboard.model.FeedSectionLink;
import flipboard.model.Image;

import java.util.List;

/**
 * One row of the comments list: a comment, or the item's own caption shown first as by the
 * author. The flags say which options its sheet offers. The timestamp is in milliseconds.
 */
public class CommentItem {
    public String id;
    public String service;
    public String userId;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public FeedSectionLink authorSectionLink;
    public String text;
    public List<FeedSectionLink> sectionLinks;
    /**
     * Milliseconds, not seconds.
     */
    public long timestamp;
    public boolean isByAuthor;
    public boolean isCaption;
    public boolean canDelete;
    public boolean canFlag;
    public boolean canBlock;
}

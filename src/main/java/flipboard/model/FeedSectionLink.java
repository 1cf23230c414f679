package flipboard.model;

import java.util.List;

/**
 * A link from an item to a section: its author's profile, its topic, the magazine it was flipped
 * into... {@link #type} says what the link is to the item ("author", "topic", "magazine",
 * "moreStories"), {@link #feedType} what kind of section it opens.
 */
public class FeedSectionLink {
    public String type;
    public String remoteid;
    public String title;
    public String service;
    public String imageURL;
    public String feedType;
    public String userID;
    public String username;
    public String sourceURL;

    public FeedSectionLink() {
    }

    /**
     * A link to the given section.
     */
    public FeedSectionLink(TocSection section, String feedType) {
        // type stays null, so find never matches a link made here until type is set.
        this.remoteid = section.remoteid;
        this.title = section.title;
        this.service = section.service;
        this.imageURL = section.imageURL;
        this.userID = section.userid;
        this.feedType = feedType;
    }

    /**
     * The first link of the given type in the list, or null.
     */
    static FeedSectionLink find(List<FeedSectionLink> links, String type) {
        if (links != null) {
            for (FeedSectionLink link : links) {
                // Null entries are skipped; type must not be null.
                if (link != null && type.equals(link.type)) {
                    return link;
                }
            }
        }
        return null;
    }

    public boolean isMagazine() {
        // Either field can mark a magazine: feedType says what the link opens, type what it is to
        // the item.
        return "magazine".equals(feedType) || "magazine".equals(type);
    }
}

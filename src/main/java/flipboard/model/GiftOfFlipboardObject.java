package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift of a magazine shared by another user: the magazine and the topics it comes with. It
 * travels between screens as JSON in the extra {@link #EXTRA_GIFT_OF_FLIPBOARD}.
 */
public class GiftOfFlipboardObject {
    /**
     * The key of the extra; the screen that writes it and the one that reads it must use the same
     * string.
     */
    public static final String EXTRA_GIFT_OF_FLIPBOARD = "extra_gift_of_flipboard";

    public GiftData original;
    public List<TocSection> tocSections;

    /**
     * The gifted magazine.
     */
    public static class GiftData {
        public String remoteid;
        public String sectionTitle;
        public String service;
    }

    /**
     * The gift's topics, to preselect in the topic picker.
     */
    public List<TopicInfo> getTopicsFromTocSections() {
        // Only id, title and feed type are copied. With no sections the result is an empty list,
        // never null.
        List<TopicInfo> topics = new ArrayList<>();
        if (tocSections != null) {
            for (TocSection section : tocSections) {
                TopicInfo topic = new TopicInfo();
                topic.remoteid = section.remoteid;
                topic.title = section.title;
                topic.feedType = section.feedType;
                topics.add(topic);
            }
        }
        return topics;
    }
}

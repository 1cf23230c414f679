package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * One row of a topic picker's list, asked which topics it holds.
 */
public interface TopicFilter {
    /** How many of its entries are selected. */
    int getCount();

    /**
     * Rows that hold no topics always return false.
     */
    boolean contains(TopicInfo topicInfo);

    /** Whether the row holds the topic; the same as {@link #contains}. */
    default boolean containsTopic(TopicInfo topicInfo) {
        return contains(topicInfo);
    }
}

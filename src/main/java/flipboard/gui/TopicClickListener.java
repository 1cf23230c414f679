package flipboard.gui;

import flipboard.model.TopicInfo;

/**
 * Told when the topic of a {@link SelectableTopicTagView} is tapped.
 */
public interface TopicClickListener {
    /**
     * When this is called, the topic's isSelected already holds the new state.
     */
    void onTopicSelected(TopicInfo topic);
}

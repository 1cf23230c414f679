/*
 * Callback given a toggled topic and the current map of selected topics, keyed by string.
 */
package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.Map;

public interface TopicSelectionListener {
    void onTopicSelectionChanged(TopicInfo topicInfo, Map<String, TopicInfo> selectedTopics);
}

package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.Map;

/**
 * A listener to either topic picker: the topic cloud tells it which topic changed along with the
 * selected topics ({@link TopicSelectionListener}), the topic and magazine cloud only that they
 * changed ({@link TopicsChangedListener}). A listener overrides the call of the picker it is given
 * to; the other is not made to it.
 */
public interface OnSelectedTopicsChangedListener extends TopicSelectionListener, TopicsChangedListener {

    /**
     * Empty defaults let a listener override only the call of the picker it is given to.
     */
    @Override
    default void onTopicSelectionChanged(TopicInfo topicInfo, Map<String, TopicInfo> selectedTopics) {
    }

    /**
     * onSelectionChanged forwards here, so by default a selection change does nothing.
     */
    @Override
    default void onTopicsChanged() {
    }
}

package flipboard.gui.firstrun;

import flipboard.gui.TopicClickListener;
import flipboard.model.TopicInfo;

/**
 * Tap handler for topic chips in the topic-only picker.
 */
final class TopicPickerAdapter$1 implements TopicClickListener {
    final TopicPickerAdapter adapter;

    TopicPickerAdapter$1(TopicPickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onTopicSelected(TopicInfo topicInfo) {
        // The toggle result is not stored here; the listener instead gets the selection map read
        // afterwards.
        adapter.cloud.pickerList.toggleTopic(topicInfo);
        if (adapter.cloud.selectedTopicsListener != null) {
            adapter.cloud.selectedTopicsListener.onTopicSelectionChanged(topicInfo, adapter.cloud.getSelectedTopics());
        }
    }
}

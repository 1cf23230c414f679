package flipboard.gui.firstrun;

import android.view.View;

import flipboard.model.TopicInfo;

/**
 * Click handler for the topic chips in the magazine picker; each chip's tag must hold its
 * TopicInfo.
 */
final class TopicMagazinePickerAdapter$1 implements View.OnClickListener {
    final TopicMagazinePickerAdapter adapter;

    TopicMagazinePickerAdapter$1(TopicMagazinePickerAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        TopicInfo topicInfo = (TopicInfo) view.getTag();
        // toggleTopic's result becomes the new selection state kept on the model.
        topicInfo.isSelected = adapter.cloud.pickerList.toggleTopic(topicInfo);
        if (adapter.cloud.selectedTopicsChangedListener != null) {
            PickerSelectionListener listener = adapter.cloud.selectedTopicsChangedListener;
            PickerList pickerList = adapter.cloud.pickerList;
            listener.onSelectionChanged();
        }
        // The view is updated in place, not by rebinding the row.
        view.setSelected(topicInfo.isSelected);
    }
}

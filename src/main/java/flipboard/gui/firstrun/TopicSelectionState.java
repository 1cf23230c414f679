/*
 * Holds the selected topics of a PickerList. As a TopicFilter it matches only topics in that list,
 * and as a PickerRow it reports a count of 0 and view type 0. width starts at 0.
 */
package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

public final class TopicSelectionState implements TopicFilter, PickerRow {
    final PickerList pickerList;
    final List<TopicInfo> selectedTopics;
    int width;

    public TopicSelectionState(PickerList pickerList) {
        this.pickerList = pickerList;
        // The initial capacity of 4 only sizes the list; it does not limit how many topics it can
        // hold.
        this.selectedTopics = new ArrayList<>(4);
        this.width = 0;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final boolean contains(TopicInfo topicInfo) {
        return this.selectedTopics.contains(topicInfo);
    }

    @Override
    public final int getViewType() {
        return 0;
    }
}

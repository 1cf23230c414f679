package flipboard.gui.firstrun;

import flipboard.model.TopicInfo;

/**
 * The introduction row at the top of the picker; it holds no topics.
 */
public final class HeaderRow implements TopicFilter, PickerRow {

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public boolean contains(TopicInfo topicInfo) {
        return false;
    }

    @Override
    public int getViewType() {
        // 2 is the introduction's view type in PickerRow; topic rows use 0 and magazine rows 1.
        return 2;
    }
}

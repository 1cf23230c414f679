package flipboard.gui.firstrun;

import flipboard.model.Magazine;
import flipboard.model.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of magazines in the picker: those recommended for the topic {@link #topicId}, shown under
 * it, or the publishers' magazines at the top ({@link #publisherRow}). A permanent row, or one with
 * selected magazines, stays when its topic is unselected. {@link #scrollX} keeps where the row was
 * scrolled to.
 */
public final class MagazineRowData implements TopicFilter, PickerRow {
    public final List<Magazine> magazines = new ArrayList<>();
    public String topicId;
    public String title;
    public boolean permanent;
    public boolean publisherRow;
    public boolean hideTitles;
    public boolean loading;
    public boolean loaded;
    public int selectedMagazineCount;
    public int scrollX;

    @Override
    public int getCount() {
        // This counts selected magazines, kept up to date by the tile listener, and not the
        // magazines in the row.
        return selectedMagazineCount;
    }

    /** A magazine row holds no topic. */
    @Override
    public boolean contains(TopicInfo topicInfo) {
        return false;
    }

    @Override
    public int getViewType() {
        // 1 is the magazine row's view type in PickerRow.
        return 1;
    }
}

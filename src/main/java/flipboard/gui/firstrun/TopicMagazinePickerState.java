package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;

/**
 * The holder of a magazine row of the picker; a tap on one of its tiles selects or unselects the
 * magazine ({@link TopicMagazinePickerState$1}).
 */
public final class TopicMagazinePickerState extends RecyclerView.ViewHolder {
    final TopicMagazinePickerCloud cloud;
    final TopicPickerMagazineRow row;

    TopicMagazinePickerState(TopicMagazinePickerCloud cloud, TopicPickerMagazineRow row) {
        super(row);
        this.cloud = cloud;
        this.row = row;
        row.setOnMagazineTileClickListener(new TopicMagazinePickerState$1(this, cloud));
    }
}

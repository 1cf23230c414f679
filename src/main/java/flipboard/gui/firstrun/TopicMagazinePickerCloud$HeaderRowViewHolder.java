package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of the picker's introduction row ({@code topic_picker_introduction_row}), whose view
 * shows fixed text.
 */
final class TopicMagazinePickerCloud$HeaderRowViewHolder extends RecyclerView.ViewHolder {
    final TopicMagazinePickerCloud cloud;

    TopicMagazinePickerCloud$HeaderRowViewHolder(TopicMagazinePickerCloud cloud, View itemView) {
        super(itemView);
        this.cloud = cloud;
    }
}

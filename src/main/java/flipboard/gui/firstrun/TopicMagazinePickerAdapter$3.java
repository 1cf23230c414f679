package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The holder of the spacer at the end of the picker list.
 */
final class TopicMagazinePickerAdapter$3 extends RecyclerView.ViewHolder {
    final TopicMagazinePickerAdapter adapter;

    TopicMagazinePickerAdapter$3(TopicMagazinePickerAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
    }
}

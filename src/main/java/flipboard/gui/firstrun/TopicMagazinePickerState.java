/*
 * Ties one magazine row view to the picker cloud. The constructor gives the row a tile listener
 * that holds this holder and the cloud. Each tile tap toggles the magazine in the cloud's shared
 * pickerList and updates the row's selected count. It then marks the tile as selected or not.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;

import flipboard.model.Magazine;

/**
 * The holder of a magazine row of the picker; a tap on one of its tiles selects or unselects the
 * magazine ({@link MagazineTileSelectionListener}).
 */
public final class TopicMagazinePickerState extends RecyclerView.ViewHolder {
    final TopicMagazinePickerCloud cloud;
    final TopicPickerMagazineRow row;

    TopicMagazinePickerState(TopicMagazinePickerCloud cloud, TopicPickerMagazineRow row) {
        super(row);
        this.cloud = cloud;
        this.row = row;
        row.setOnMagazineTileClickListener(new MagazineTileSelectionListener(this, cloud));
    }

    static final class MagazineTileSelectionListener implements MagazineTileListener {
        final TopicMagazinePickerState state;
        final TopicMagazinePickerCloud cloud;

        MagazineTileSelectionListener(TopicMagazinePickerState state, TopicMagazinePickerCloud cloud) {
            this.state = state;
            this.cloud = cloud;
        }

        @Override
        public final void onMagazineTileSelected(TopicPickerMagazineTile magazineTile, Magazine magazine, MagazineRowData rowData) {
            // The selected magazines and topics live on the cloud's pickerList and are shared by
            // every row.
            PickerList pickerList = this.state.cloud.pickerList;
            boolean selected;
            // The toggle is keyed by the magazine's remoteid. For example, tapping an unselected
            // magazine puts it in the map and raises the count from 0 to 1; a second tap removes
            // it and brings the count back to 0.
            if (pickerList.selectedMagazines.containsKey(magazine.remoteid)) {
                pickerList.selectedMagazines.remove(magazine.remoteid);
                rowData.selectedMagazineCount--;
                // If this row's topic is no longer selected, unselecting any of its magazines
                // removes the whole row from the list.
                if (!pickerList.selectedTopics.containsKey(rowData.topicId)) {
                    pickerList.removeMagazineRow(rowData);
                }
                selected = false;
            } else {
                pickerList.selectedMagazines.put(magazine.remoteid, magazine);
                rowData.selectedMagazineCount++;
                selected = true;
            }
            // The tile's look is set only after the maps and the count have been updated.
            magazineTile.setSelected(selected);
        }
    }
}

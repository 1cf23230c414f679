package flipboard.gui.firstrun;

import flipboard.model.Magazine;

final class TopicMagazinePickerState$1 implements MagazineTileListener {
    final TopicMagazinePickerState state;
    final TopicMagazinePickerCloud cloud;

    TopicMagazinePickerState$1(TopicMagazinePickerState state, TopicMagazinePickerCloud cloud) {
        this.state = state;
        this.cloud = cloud;
    }

    @Override
    public final void onMagazineTileSelected(TopicPickerMagazineTile magazineTile, Magazine magazine, MagazineRowData rowData) {
        PickerList pickerList = this.state.cloud.pickerList;
        boolean selected;
        if (pickerList.selectedMagazines.containsKey(magazine.remoteid)) {
            pickerList.selectedMagazines.remove(magazine.remoteid);
            rowData.selectedMagazineCount--;
            if (!pickerList.selectedTopics.containsKey(rowData.topicId)) {
                pickerList.removeMagazineRow(rowData);
            }
            selected = false;
        } else {
            pickerList.selectedMagazines.put(magazine.remoteid, magazine);
            rowData.selectedMagazineCount++;
            selected = true;
        }
        magazineTile.setSelected(selected);
    }
}

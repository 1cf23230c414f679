package flipboard.gui.firstrun;

import flipboard.gui.PageChangeListener;

final class TopicPickerMagazineRow$1 implements PageChangeListener {
    final TopicPickerMagazineRow row;

    TopicPickerMagazineRow$1(TopicPickerMagazineRow row) {
        this.row = row;
    }

    /**
     * Saves position into rowData.scrollX so a rebound row scrolls back there; ignored before any
     * data is set.
     */
    @Override
    public final void onPageSelected(int position) {
        if (this.row.rowData != null) {
            this.row.rowData.scrollX = position;
        }
    }
}

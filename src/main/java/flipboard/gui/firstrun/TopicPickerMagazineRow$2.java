package flipboard.gui.firstrun;

import android.view.View;

import flipboard.model.Magazine;

/**
 * A tap on a magazine tile of the row: its listener hears the tile, the magazine and the row.
 */
final class TopicPickerMagazineRow$2 implements View.OnClickListener {
    final TopicPickerMagazineRow row;
    final Magazine magazine;
    final MagazineRowData rowData;

    TopicPickerMagazineRow$2(TopicPickerMagazineRow row, Magazine magazine, MagazineRowData rowData) {
        this.row = row;
        this.magazine = magazine;
        this.rowData = rowData;
    }

    @Override
    public final void onClick(View view) {
        if (row.tileClickListener != null) {
            row.tileClickListener.onMagazineTileSelected((TopicPickerMagazineTile) view, magazine, rowData);
        }
    }
}

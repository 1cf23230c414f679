/*
 * Callback for a tap on a magazine tile, given the tile, its magazine and the row data that holds
 * it.
 */
package flipboard.gui.firstrun;

import flipboard.model.Magazine;

public interface MagazineTileListener {
    void onMagazineTileSelected(TopicPickerMagazineTile topicPickerMagazineTile, Magazine magazine, MagazineRowData magazineRowData);
}

package flipboard.gui.section.component;

import flipboard.model.Magazine;

/**
 * Told what the reader does in a magazine picker. A grid of magazines to choose from
 * (MagazineGridComponent) sends toggleSelection and onSelectionUpdated; the flip-into picker sends
 * flipToMagazine and startFlip (create a new magazine). A listener implements the calls of the
 * picker it listens to.
 */
public interface MagazinePickerListener {
    /**
     * Every call defaults to doing nothing, so a listener overrides only the calls its picker
     * sends.
     */
    default void toggleSelection(Magazine magazine) {
    }

    default void onSelectionUpdated() {
    }

    default void flipToMagazine(Magazine magazine) {
    }

    default void startFlip() {
    }
}

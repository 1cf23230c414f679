package flipboard.gui.firstrun;

/**
 * Told when a topic of a picker is selected or unselected.
 */
public interface PickerSelectionListener {
    /**
     * The call says neither which topic changed nor how it changed.
     */
    void onSelectionChanged();
}

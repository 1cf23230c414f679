package flipboard.gui.firstrun;

/**
 * What a {@link PickerList} shows: its own rows, the rows of a search, or nothing.
 */
public enum PickerList$DisplayState {
    ORIGINAL_LIST,
    SEARCH_RESULTS,
    HIDE_ALL
}

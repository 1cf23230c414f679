package flipboard.gui.firstrun;

/**
 * What a {@link PickerList} shows in its top magazine row: nothing, or the publishers' magazines
 * (a permanent row), or the preselected ones.
 */
public enum PickerList$TopMagazineRowDisplay {
    HIDDEN,
    PUBLISHERS,
    PRESELECTED
}

// Stand-in for the bottom-sheet library (com.flipboard.bottomsheet.commons.MenuSheetView.MenuType,
// named by its binary name as the callers import it), written from its callers in this app.
package com.flipboard.bottomsheet.commons;

/**
 * How a MenuSheetView lays out its items.
 */
public enum MenuSheetView$MenuType {
    /** One item per row, with its icon and title. */
    LIST
}

// Stand-in for the bottom-sheet library (com.flipboard.bottomsheet.OnSheetStateChangeListener),
// written from its callers in this app.
package com.flipboard.bottomsheet;

/**
 * Told each time a BottomSheetLayout's sheet changes state, HIDDEN once it is gone.
 */
public interface OnSheetStateChangeListener {
    void onSheetStateChanged(BottomSheetLayout.State state);
}

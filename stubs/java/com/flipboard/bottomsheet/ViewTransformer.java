// Stand-in for the bottom-sheet library (com.flipboard.bottomsheet.ViewTransformer), written from
// its callers in this app.
package com.flipboard.bottomsheet;

import android.view.View;

/**
 * Follows a sheet as it moves: translation is how much of the sheet shows now, peekTranslation
 * how much shows when it rests peeked.
 */
public interface ViewTransformer {
    void transformView(float translation, float peekTranslation, BottomSheetLayout parent, View view);
}

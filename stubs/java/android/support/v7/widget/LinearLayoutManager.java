// Stand-in for the Android support library (android.support.v7.widget.LinearLayoutManager).
package android.support.v7.widget;

import android.content.Context;

/**
 * Has a RecyclerView stack its items in one row or column, optionally from the end.
 */
public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = RecyclerView.HORIZONTAL;
    public static final int VERTICAL = RecyclerView.VERTICAL;

    final int orientation;
    final boolean reverseLayout;

    /** Stacks vertically from the start. */
    public LinearLayoutManager(Context context) {
        this(context, VERTICAL, false);
    }

    public LinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        // Unchecked; the library rejects other orientations.
        this.orientation = orientation;
        this.reverseLayout = reverseLayout;
    }
}

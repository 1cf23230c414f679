/*
 * Sets item offsets for a grid RecyclerView: columns are separated by spacing pixels, rows after
 * the first get spacing above, and the outer columns sit flush with the parent's sides. Each
 * item's left and right offsets together add up to spaceToRemove, so all columns keep the same
 * width. The middle branches read pendingSecondColumn, which is set by a leftmost item, so the
 * results assume items are offset in adapter order.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class GridSpacingDecoration extends RecyclerView.ItemDecoration {

    private int spanCount;
    private int spacing;

    private boolean pendingSecondColumn = false;

    public GridSpacingDecoration(int spacing, int spanCount) {
        this.spacing = spacing;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Example: width 300, spacing 12 and spanCount 3 give itemWidth (300 - 24) / 3 = 92 and
        // spaceToRemove 100 - 92 = 8. The left column gets 0/8, the middle column 4/4 and the
        // right column 8/0, so every gap is 8 + 4 = 12.
        int itemWidth = (int) (((float)parent.getWidth() - (spacing * (spanCount - 1))) / (float) spanCount);
        int spaceToRemove = parent.getWidth() / spanCount - itemWidth;

        int childPosition = ((RecyclerView.LayoutParams)view.getLayoutParams()).getViewAdapterPosition();

        if (childPosition < spanCount) {
            outRect.top = 0;
        } else {
            outRect.top = spacing;
        }

        if (childPosition % spanCount == 0) {
            // item is in leftmost column
            outRect.left = 0;
            outRect.right = spaceToRemove;
            pendingSecondColumn = true;
        } else if ((childPosition + 1) % spanCount == 0) {
            // item is in rightmost column
            pendingSecondColumn = false;
            outRect.right = 0;
            outRect.left = spaceToRemove;
        } else if (pendingSecondColumn) {
            // should populate the second column
            pendingSecondColumn = false;
            outRect.left = spacing - spaceToRemove;
            if ((childPosition + 2) % spanCount == 0) {
                outRect.right = spacing - spaceToRemove;
            } else {
                outRect.right = spacing / 2;
            }
        } else if ((childPosition + 2) % spanCount == 0) {
            // item is in the second-to-last column
            pendingSecondColumn = false;
            outRect.left = spacing / 2;
            outRect.right = spacing - spaceToRemove;
        } else {
            pendingSecondColumn = false;
            outRect.left = spacing / 2;
            outRect.right = spacing / 2;
        }

        outRect.bottom = 0;
    }
}

/*
 * Draws the dividers by finding each card in window coordinates and turning that into this view's
 * own coordinates. This way the lines land under the cards even though this view does not lay them
 * out.
 */
package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import flipboard.app.R;

/**
 * Drawn behind a SimplePostItemList's cards: a divider line under each shown card but the last,
 * inset by the item space at both ends.
 */
public class SimplePostItemListBackgroundView extends View {
    private final SimplePostItemList list;
    private final Paint paint = new Paint();
    private final int inset;

    public SimplePostItemListBackgroundView(SimplePostItemList list, Context context) {
        super(context);
        this.list = list;
        paint.setColor(getResources().getColor(R.color.lightgray));
        // Width 0 draws a hairline, one pixel wide at any scale.
        paint.setStrokeWidth(0);
        inset = getResources().getDimensionPixelSize(R.dimen.item_space);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int[] origin = new int[2];
        int[] card = new int[2];
        getLocationInWindow(origin);
        // The loop stops before the last shown card and also at the end of itemViews, so a
        // shownCount larger than the list cannot overrun. With shownCount 3, lines go under cards
        // 0 and 1.
        for (int i = 0; i < list.shownCount - 1 && i < list.itemViews.size(); i++) {
            View view = list.itemViews.get(i);
            view.getLocationInWindow(card);
            // The card's bottom edge, measured from this view's top.
            float y = card[1] - origin[1] + view.getHeight();
            canvas.drawLine(inset, y, getWidth() - inset, y, paint);
        }
    }
}

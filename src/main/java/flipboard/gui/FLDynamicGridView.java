package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import flipboard.app.R;

/**
 * A grid whose number of columns follows its width: as many columns of at least a tile's width
 * as fit, with the item spacing between them.
 */
public class FLDynamicGridView extends GridView {

    public FLDynamicGridView(Context context) {
        this(context, null);
    }

    public FLDynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The same item spacing separates rows and columns.
        int space = getResources().getDimensionPixelSize(R.dimen.item_space);
        setNumColumns(AUTO_FIT);
        // 120 dp in pixels: at density 2 this is 240 px. Stretching gives leftover width to the
        // columns.
        setColumnWidth(Math.round(120 * getResources().getDisplayMetrics().density));
        setStretchMode(STRETCH_COLUMN_WIDTH);
        setHorizontalSpacing(space);
        setVerticalSpacing(space);
    }
}

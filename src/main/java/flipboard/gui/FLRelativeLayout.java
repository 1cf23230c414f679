/*
 * A RelativeLayout with the three standard view constructors and no behaviour of its own; the
 * attribute forms let a layout file inflate it.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The app's relative layout, for views laid out from XML.
 */
public class FLRelativeLayout extends RelativeLayout {

    public FLRelativeLayout(Context context) {
        super(context);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}

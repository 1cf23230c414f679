// Stand-in for the Android support library (android.support.v7.widget.Toolbar), handing on to the
// framework's android.widget.Toolbar.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * An action bar placed in a layout; the framework Toolbar does the work.
 */
public class Toolbar extends android.widget.Toolbar {
    /**
     * The support library's Toolbar extends ViewGroup, not the framework Toolbar.
     */
    public Toolbar(Context context) {
        super(context);
    }

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Toolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Told when an item of a Toolbar's menu is clicked; it is also the framework Toolbar's listener,
     * so it can be set on any Toolbar.
     */
    public interface OnMenuItemClickListener extends android.widget.Toolbar.OnMenuItemClickListener {
    }
}

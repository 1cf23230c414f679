package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The app's text view.
 */
public class FLTextView extends TextView {

    public FLTextView(Context context) {
        super(context);
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the text size in the given unit ({@link android.util.TypedValue} COMPLEX_UNIT_*).
     */
    public void applyTextSize(int unit, float size) {
        // The caller supplies the unit, such as COMPLEX_UNIT_PX for raw pixels, where
        // setTextSize(float) would always read it as sp.
        setTextSize(unit, size);
    }
}

package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A text view for text that does not change while shown, such as titles on a page.
 */
public class FLStaticTextView extends FLTextView {

    public FLStaticTextView(Context context) {
        super(context);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLStaticTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Resolves a color resource id to its color value; an id that names no color throws
     * Resources.NotFoundException.
     */
    public void setTextColorResource(int colorRes) {
        setTextColor(getResources().getColor(colorRes));
    }
}

package flipboard.gui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * A text view that shrinks its text, down to {@link #MIN_SCALE} of the size it was given, until
 * the text fits in its maximum number of lines.
 */
public class AutoSizeTextView extends FLTextView {
    static final float MIN_SCALE = 0.6f;
    private static final float STEP = 0.9f;

    /** The size set from outside, in pixels; shrinking starts from it on every measure. */
    private float requestedSize;

    public AutoSizeTextView(Context context) {
        super(context);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSizeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void applyTextSize(int unit, float size) {
        super.applyTextSize(unit, size);
        // Read back in pixels whatever unit was given, because onMeasure resizes in pixels.
        requestedSize = getTextSize();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without an earlier applyTextSize, the current size becomes the starting size.
        if (requestedSize == 0) {
            requestedSize = getTextSize();
        }
        // Undoes the last shrink, so text that fits again is measured at full size.
        if (getTextSize() != requestedSize) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, requestedSize);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        float size = requestedSize;
        // Each step scales by 0.9 while the result stays at or above 0.6: 0.9, 0.81, 0.729, 0.656.
        // The next, 0.59, is below the limit, so there are at most four shrinks.
        while (overflows() && size * STEP >= requestedSize * MIN_SCALE) {
            size *= STEP;
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean overflows() {
        Layout layout = getLayout();
        // With no layout yet, or no positive line limit, the text never shrinks.
        if (layout == null || getMaxLines() <= 0 || getMaxLines() == Integer.MAX_VALUE) {
            return false;
        }
        int last = layout.getLineCount() - 1;
        // Too many lines, or an ellipsized last line, both count as not fitting.
        return layout.getLineCount() > getMaxLines() || (last >= 0 && layout.getEllipsisCount(last) > 0);
    }
}

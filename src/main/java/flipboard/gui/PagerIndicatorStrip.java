/*
 * Draws one circle per page in a centred row and recolours the circle at the selected index.
 * Callers set the count, which changes the measured width, and then the selected index, which only
 * changes colours. Both the measured size and the drawing derive from one radius of 4 dp. Each dot
 * sits in a cell four radii wide, so dots are two radii apart at their edges.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page, with the selected page's dot filled dark.
 */
public class PagerIndicatorStrip extends View {
    private static final int SELECTED_COLOR = Color.DKGRAY;
    private static final int OTHER_COLOR = Color.LTGRAY;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int indicatorCount;
    private int selectedIndex;

    public PagerIndicatorStrip(Context context) {
        super(context);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PagerIndicatorStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setIndicatorCount(int count) {
        indicatorCount = count;
        // The width measured in onMeasure grows with the count, so a new count needs a layout pass
        // as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    private float radius() {
        // Four density-independent pixels: at density 2 the radius is 8 px.
        return 4 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = radius();
        // At density 2 with 5 dots the width is ceil(5 * 8 * 4) = 160 plus horizontal padding and
        // the height is 32 plus vertical padding; resolveSize then lets the parent's spec cap or
        // override these.
        int width = (int) Math.ceil(indicatorCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(radius * 4) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = radius();
        float spacing = radius * 4;
        // The row is centred in the whole view width. With a width of 200 and 5 dots of spacing
        // 32, start is (200 - 160) / 2 + 16 = 36, giving centres at 36, 68, 100, 132 and 164.
        float start = (getWidth() - indicatorCount * spacing) / 2 + spacing / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < indicatorCount; i++) {
            // An index outside 0..count-1 leaves every dot light.
            paint.setColor(i == selectedIndex ? SELECTED_COLOR : OTHER_COLOR);
            canvas.drawCircle(start + i * spacing, y, radius, paint);
        }
    }
}

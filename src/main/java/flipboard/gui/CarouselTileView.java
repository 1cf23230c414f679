package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A carousel tile (the root of the magazine carousel tile layouts): its content keeps to the
 * carousel's page width, centred with the page margin around it, and fades to half as it moves a
 * page away from the centre.
 */
public class CarouselTileView extends LinearLayout implements CarouselPage {
    private int pageWidth;
    private int pageMargin;

    public CarouselTileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setPageMetrics(int pageWidth, int pageMargin) {
        this.pageWidth = pageWidth;
        this.pageMargin = pageMargin;
        requestLayout();
    }

    @Override
    public void setPagePosition(float position) {
        // Alpha is 1 at the centre and 0.5 one page away or farther. For example, a position of
        // 0.4 gives 0.8.
        setAlpha(1f - Math.min(1f, Math.abs(position)) / 2f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (pageWidth > 0) {
            // Equal side padding centres pageWidth of content, plus half the margin on each side.
            // For example, width 1000, pageWidth 750 and margin 20 give 125 + 10 = 135.
            int side = Math.max(0, (MeasureSpec.getSize(widthMeasureSpec) - pageWidth) / 2) + pageMargin / 2;
            // Only set when it changes, because setPadding asks for another layout.
            if (side != getPaddingLeft() || side != getPaddingRight()) {
                setPadding(side, getPaddingTop(), side, getPaddingBottom());
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}

package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * A horizontal scroll view that reports where it scrolled to: the listener gets the new scroll x
 * as its position.
 */
public class CustomHorizontalScrollView extends HorizontalScrollView {
    private PageChangeListener scrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener(PageChangeListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Only the horizontal position is reported; the vertical values are ignored.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The position passed is the scroll x in pixels, not a page index.
            scrollListener.onPageSelected(l);
        }
    }
}

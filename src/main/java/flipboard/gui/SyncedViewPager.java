package flipboard.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pager that another view drives, such as the covers behind a carousel: it takes no touches of
 * its own and only follows the page it is set to.
 */
public class SyncedViewPager extends ViewPager {

    public SyncedViewPager(Context context) {
        super(context);
    }

    public SyncedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Sets how pages are drawn as they move; see {@link ViewPager#setPageTransformer}.
     */
    public void setTransformer(boolean reverseDrawingOrder, FadeTransformer transformer) {
        setPageTransformer(reverseDrawingOrder, transformer);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Never intercepts, so touches meant for the pages' children still reach them.
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Takes no gesture, so the pager cannot be swiped; it moves only when its page is set in
        // code.
        return false;
    }
}

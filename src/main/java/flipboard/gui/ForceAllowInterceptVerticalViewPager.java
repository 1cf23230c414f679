package flipboard.gui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * A vertical pager that keeps watching its children's touches for vertical drags even when a child
 * asks it not to (a child that scrolls sideways, for example). It can also turn its page by an
 * animated fake drag, as a hint that it can be swiped.
 */
public class ForceAllowInterceptVerticalViewPager extends VerticalViewPager {
    private ValueAnimator fakeDragAnimator;
    float lastFakeDragOffset;

    public ForceAllowInterceptVerticalViewPager(Context context) {
        super(context);
    }

    public ForceAllowInterceptVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Drags the pager by the given distance (negative goes to the next page) over the duration, then
     * lets it settle as a released touch would.
     */
    public void animateFakeDrag(int distance, long duration) {
        if (fakeDragAnimator != null || !beginFakeDrag()) {
            return;
        }
        lastFakeDragOffset = 0;
        fakeDragAnimator = ValueAnimator.ofFloat(0, distance);
        fakeDragAnimator.setDuration(duration);
        fakeDragAnimator.addUpdateListener(new ForceAllowInterceptVerticalViewPager$2(this));
        fakeDragAnimator.addListener(new ForceAllowInterceptVerticalViewPager$1(this));
        fakeDragAnimator.start();
    }

    /**
     * Forgets the finished fake-drag animation so that another can start.
     */
    static void access$3800(ForceAllowInterceptVerticalViewPager pager) {
        pager.fakeDragAnimator = null;
    }
}

package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.VelocityTrackerCompat;
import android.util.AttributeSet;
import android.view.VelocityTracker;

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
        // The child's argument is ignored, so this pager's interception stays on and it can still
        // take over a vertical drag.
        super.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * Drags the pager by the given distance (negative goes to the next page) over the duration, then
     * lets it settle as a released touch would.
     */
    public void animateFakeDrag(int distance, long duration) {
        // Only one fake drag runs at a time. When beginFakeDrag refuses, nothing is animated.
        if (fakeDragAnimator != null || !beginFakeDrag()) {
            return;
        }
        // Reset so the first update drags by the whole animated value, not by a difference from an
        // earlier run.
        lastFakeDragOffset = 0;
        // Runs from 0 to distance. With distance -300, updates at -100 and then -250 drag by -100
        // and then -150.
        fakeDragAnimator = ValueAnimator.ofFloat(0, distance);
        fakeDragAnimator.setDuration(duration);
        fakeDragAnimator.addUpdateListener(new FakeDragUpdateListener(this));
        fakeDragAnimator.addListener(new FakeDragEndListener(this));
        fakeDragAnimator.start();
    }

    /**
     * Forgets the finished fake-drag animation so that another can start.
     */
    static void forgetFakeDragAnimator(ForceAllowInterceptVerticalViewPager pager) {
        pager.fakeDragAnimator = null;
    }

    /**
     * Listener run when the animated fake drag finishes; it ends the drag on the wrapped pager the way
     * a real release of a touch would.
     */
    static final class FakeDragEndListener extends AnimatorListenerAdapter {
        FakeDragEndListener(ForceAllowInterceptVerticalViewPager pager) {
            this.pager = pager;
        }

        @Override
        public final void onAnimationEnd(Animator animation) {
            VerticalViewPager pager = this.pager;
            // Ending is only valid while a fake drag is active; otherwise the state error below is
            // thrown and nothing on the pager changes.
            if (pager.mFakeDragging) {
                VelocityTracker vt = pager.mVelocityTracker;
                // Units of 1000 give velocity in pixels per second, capped by the pager's own maximum.
                vt.computeCurrentVelocity(1000, pager.mMaximumVelocity);
                int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(vt, pager.mActivePointerId);
                pager.mPopulatePending = true;
                int height = pager.getClientHeight();
                int scrollY = pager.getScrollY();
                VerticalViewPager.ItemInfo ii = pager.infoForCurrentScrollPosition();
                // Page offset is the scroll position as a fraction of page height, minus the current
                // page's offset, divided by its size. With scroll 1500, height 1000, offset 1 and size
                // 1, the fraction is 0.5.
                pager.setCurrentItemInternal(pager.determineTargetPage(ii.position, (((float) scrollY) / ((float) height) - ii.offset) / ii.heightFactor, initialVelocity, (int) (pager.mLastMotionY - pager.mInitialMotionY)), true, true, initialVelocity);
                pager.endDrag();
                // The flag is cleared only after the settle is started, so a second end call fails
                // instead of settling twice.
                pager.mFakeDragging = false;
                // Forgotten only after the settle has started, so a new animateFakeDrag cannot
                // begin until this one has ended.
                ForceAllowInterceptVerticalViewPager.forgetFakeDragAnimator(this.pager);
                return;
            }
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }

        final ForceAllowInterceptVerticalViewPager pager;
    }

    /**
     * Moves the fake drag to where the animation is.
     */
    static final class FakeDragUpdateListener implements ValueAnimator.AnimatorUpdateListener {
        final ForceAllowInterceptVerticalViewPager pager;

        FakeDragUpdateListener(ForceAllowInterceptVerticalViewPager pager) {
            this.pager = pager;
        }

        @Override
        public final void onAnimationUpdate(ValueAnimator animation) {
            float offset = (Float) animation.getAnimatedValue();
            // If the fake drag was ended elsewhere, updates only keep the offset current.
            if (pager.isFakeDragging()) {
                pager.fakeDragBy(offset - pager.lastFakeDragOffset);
            }
            // Stored every frame, so each fakeDragBy gets only the change since the previous
            // frame.
            pager.lastFakeDragOffset = offset;
        }
    }
}

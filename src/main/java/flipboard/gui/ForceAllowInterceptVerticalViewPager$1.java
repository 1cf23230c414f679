package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.VelocityTrackerCompat;
import android.view.VelocityTracker;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

/**
 * Listener run when the animated fake drag finishes; it ends the drag on the wrapped pager the way
 * a real release of a touch would.
 */
final class ForceAllowInterceptVerticalViewPager$1 extends AnimatorListenerAdapter {
    ForceAllowInterceptVerticalViewPager$1(ForceAllowInterceptVerticalViewPager pager) {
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
            int width = pager.getClientHeight();
            int scrollX = pager.getScrollY();
            VerticalViewPager.ItemInfo ii = pager.infoForCurrentScrollPosition();
            // Page offset is the scroll position as a fraction of page height, minus the current
            // page's offset, divided by its size. With scroll 1500, height 1000, offset 1 and size
            // 1, the fraction is 0.5.
            pager.setCurrentItemInternal(pager.determineTargetPage(ii.position, (((float) scrollX) / ((float) width) - ii.offset) / ii.heightFactor, initialVelocity, (int) (pager.mLastMotionY - pager.mInitialMotionY)), true, true, initialVelocity);
            pager.endDrag();
            // The flag is cleared only after the settle is started, so a second end call fails
            // instead of settling twice.
            pager.mFakeDragging = false;
            ForceAllowInterceptVerticalViewPager.access$3800(this.pager);
            return;
        }
        throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
    }

    final ForceAllowInterceptVerticalViewPager pager;
}

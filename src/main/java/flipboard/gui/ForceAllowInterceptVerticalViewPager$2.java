package flipboard.gui;

import android.animation.ValueAnimator;

/**
 * Moves the fake drag to where the animation is.
 */
final class ForceAllowInterceptVerticalViewPager$2 implements ValueAnimator.AnimatorUpdateListener {
    final ForceAllowInterceptVerticalViewPager pager;

    ForceAllowInterceptVerticalViewPager$2(ForceAllowInterceptVerticalViewPager pager) {
        this.pager = pager;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        float offset = (Float) animation.getAnimatedValue();
        if (pager.isFakeDragging()) {
            pager.fakeDragBy(offset - pager.lastFakeDragOffset);
        }
        pager.lastFakeDragOffset = offset;
    }
}

// Stand-in for the Android support library (android.support.v4.view.ViewPropertyAnimatorCompat),
// handing on to the framework's View.animate().
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.Interpolator;

/**
 * Animates properties of one view; every setter returns this animator.
 */
public final class ViewPropertyAnimatorCompat {
    private final View view;
    private final ViewPropertyAnimator animator;

    ViewPropertyAnimatorCompat(View view) {
        this.view = view;
        this.animator = view.animate();
    }

    public ViewPropertyAnimatorCompat scaleX(float value) {
        animator.scaleX(value);
        return this;
    }

    public ViewPropertyAnimatorCompat scaleY(float value) {
        animator.scaleY(value);
        return this;
    }

    public ViewPropertyAnimatorCompat setDuration(long duration) {
        animator.setDuration(duration);
        return this;
    }

    public ViewPropertyAnimatorCompat setInterpolator(Interpolator interpolator) {
        animator.setInterpolator(interpolator);
        return this;
    }

    /**
     * A null listener removes the one set before.
     */
    public ViewPropertyAnimatorCompat setListener(final ViewPropertyAnimatorListener listener) {
        if (listener == null) {
            animator.setListener(null);
        } else {
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onAnimationStart(view);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onAnimationEnd(view);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    listener.onAnimationCancel(view);
                }
            });
        }
        return this;
    }

    public void start() {
        animator.start();
    }
}

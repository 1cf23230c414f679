package flipboard.app.flipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

/**
 * Ends the flip when its slide ends (or is ended early), then runs the queued work if no flip is
 * left.
 */
final class FlipAnimator$1 extends AnimatorListenerAdapter {
    final FlipAnimator animator;
    final Runnable onEnd;

    FlipAnimator$1(FlipAnimator animator, Runnable onEnd) {
        this.animator = animator;
        this.onEnd = onEnd;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        // end() on a finished animation calls back again; the flip ends only once.
        if (animator.running.remove(animation)) {
            onEnd.run();
            animator.runQueueIfIdle();
        }
    }
}

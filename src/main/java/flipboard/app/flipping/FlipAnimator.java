package flipboard.app.flipping;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderer of a FlipPageHost: slides the snapshot of the page being left off the view along
 * the flip axis (up or left going to the next page, down or right going back) while fading it, and
 * runs queued work on the main thread once no flip is running.
 */
public final class FlipAnimator {
    private static final long DURATION = 250;
    final FlipPageHost host;
    final List<Animator> running = new ArrayList<>();
    private final List<Runnable> queue = new ArrayList<>();

    FlipAnimator(FlipPageHost host) {
        this.host = host;
    }

    /**
     * Runs the work on the main thread after the running flips have ended (at once when none runs).
     */
    public final void queueEvent(Runnable event) {
        // Work queued during a flip waits, and the queue keeps the order of arrival.
        queue.add(event);
        runQueueIfIdle();
    }

    /**
     * The slide covers the host's full height or width, so the snapshot leaves the view entirely.
     * On a 1920 px tall vertical host, NEXT ends it at -1920.
     */
    final void animate(View fake, FlipUtil.Direction direction, Runnable onEnd) {
        float distance = host.isVertical() ? host.getHeight() : host.getWidth();
        ObjectAnimator slide = ObjectAnimator.ofPropertyValuesHolder(fake,
                PropertyValuesHolder.ofFloat(host.isVertical() ? View.TRANSLATION_Y : View.TRANSLATION_X,
                        direction == FlipUtil.Direction.NEXT ? -distance : distance),
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f));
        slide.setDuration(DURATION);
        slide.addListener(new FlipEndListener(this, onEnd));
        running.add(slide);
        slide.start();
    }

    /**
     * Queued work is posted, not run here, so it runs after the current callback. Nothing leaves
     * the queue while any flip still counts as running.
     */
    final void runQueueIfIdle() {
        if (host.getRunningFlips() == 0) {
            for (Runnable event : queue) {
                host.post(event);
            }
            queue.clear();
        }
    }

    /**
     * Ends every running flip animation at once.
     */
    final void stop() {
        // Iterates a copy because end() calls the listener at once, and the listener removes the
        // animator from running.
        for (Animator animator : new ArrayList<>(running)) {
            animator.end();
        }
    }

    /**
     * Ends the flip when its slide ends (or is ended early), then runs the queued work if no flip is
     * left.
     */
    static final class FlipEndListener extends AnimatorListenerAdapter {
        final FlipAnimator animator;
        final Runnable onEnd;

        FlipEndListener(FlipAnimator animator, Runnable onEnd) {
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
}

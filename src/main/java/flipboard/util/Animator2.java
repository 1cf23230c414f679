/*
 * Holds one animation's shared state: its target, duration, start time and running flag.
 * AnimatorThread sets the flag and start time, and FrameTick reads them each frame. start() runs
 * onStart, which by default cancels queued animations of the same class on the same target, and
 * then queues this animation.
 */
package flipboard.util;

import android.graphics.Rect;

// base class for animations
public abstract class Animator2 {
    static final Rect emptyRect = new Rect();
    static AnimatorThread animatorThread;
    boolean running;
    long startTime;
    final int duration;
    Object target;

    static {
        animatorThread = new AnimatorThread();
    }

    Animator2(Object target, int duration) {
        this.target = target;
        this.duration = duration;
    }

    public final void start() {
        onStart();
        animatorThread.addAnimator(this);
    }

    protected void onStart() {
        animatorThread.cancelAnimations(this);
    }

    abstract void applyProgress(float progress);

}

/*
 * A background thread that paces animation frames at about 30 per second. On each pass it posts a
 * FrameTick carrying a frame time to the main thread. It then sleeps until the next frame is due,
 * or, when no animators are queued, until addAnimator wakes it. The animators list is shared with
 * FrameTick, which applies progress to each animator and removes finished ones.
 */
package flipboard.util;

import flipboard.service.FlipboardManager;

import java.util.ArrayList;

// thread managing animation frame times
final class AnimatorThread extends Thread {
    final ArrayList<Animator2> animators;

    AnimatorThread() {
        super("FLAnimatorThread");
        this.animators = new ArrayList();
        // The thread starts inside its constructor, so the single instance built in Animator2's
        // static block runs from class load onward.
        start();
    }

    final synchronized void cancelAnimations(Animator2 animator) {
        // Iterates backwards so that removing by index does not skip the entry that shifts into
        // the freed slot.
        for (int i = this.animators.size() - 1; i >= 0; i--) {
            Animator2 existingAnimator = this.animators.get(i);
            // A match needs the identical target object and the exact same class; subclasses do
            // not match each other.
            if (existingAnimator.target == animator.target && existingAnimator.getClass() == animator.getClass()) {
                this.animators.remove(i);
            }
        }
    }

    final synchronized void addAnimator(Animator2 animator) {
        // Starting an animator whose running flag is already set is rejected, so the same instance
        // cannot sit in the list twice.
        if (animator.running) {
            throw new IllegalStateException("animation " + animator + " already running");
        }
        animator.running = true;
        animator.startTime = System.currentTimeMillis();
        this.animators.add(animator);
        // Wakes run() if it is blocked in the untimed wait() because the list was empty.
        notify();
    }

    @Override
    public final void run() {
        long time = System.currentTimeMillis();
        try {
            while (true) {
                FlipboardManager.instance.postOnMainThread(new FrameTick(this, time));
                try {
                    synchronized (this) {
                        if (this.animators.size() == 0) {
                            wait();
                        } else {
                            // 1000 / 30 is 33 in integer math, so a frame is due 33 ms after the
                            // last frame time. If that moment has already passed, the loop posts
                            // again without waiting.
                            long nextFrameStart = time + ((long) 1000 / 30);
                            time = System.currentTimeMillis();
                            if (nextFrameStart > time) {
                                wait(nextFrameStart - time);
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // Interruption is the only way out of the loop; the finally block logs the
                    // exit.
                    return;
                }
            }
        } finally {
            Log.main.debug("animator thread exiting!");
        }

    }
}

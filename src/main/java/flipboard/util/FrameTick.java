/*
 * A Runnable posted to the main thread once per frame by AnimatorThread. It applies progress
 * computed from its frame time to each queued animator and removes those that finish.
 */
package flipboard.util;

final class FrameTick implements Runnable {
    final AnimatorThread animatorThread;
    final long frameTime;

    FrameTick(AnimatorThread animatorThread, long frameTime) {
        this.animatorThread = animatorThread;
        this.frameTime = frameTime;
    }

    @Override
    public final void run() {
        float progress;
        // Walks backwards so that removing a finished animator does not skip the next one.
        for (int i = this.animatorThread.animators.size() - 1; i >= 0; i--) {
            Animator2 animator = this.animatorThread.animators.get(i);
            long now = this.frameTime;
            if (animator.duration == 0) {
                progress = 1.0f;
            } else {
                // Example: a 300 ms animation started at 1000 gives progress (1150 - 1000) / 300 =
                // 0.5 on a frame at 1150.
                progress = ((float) (now - animator.startTime)) / ((float) animator.duration);
            }
            // Values above 0.98 snap to 1 so that the last frame lands exactly on the end. For
            // example, 295 / 300 = 0.983 becomes 1.
            if (progress > 0.98f) {
                progress = 1.0f;
            }
            try {
                animator.applyProgress(progress);
            } catch (Throwable error) {
                Log.main.error("error in animation: %-E", error);
                // An animator that throws is forced to 1 and removed, so the error is not repeated
                // every frame.
                progress = 1.0f;
            }
            if (progress >= 1.0f) {
                this.animatorThread.animators.remove(i);
            }
        }
    }
}

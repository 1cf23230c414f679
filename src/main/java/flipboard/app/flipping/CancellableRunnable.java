package flipboard.app.flipping;

import android.view.View;

/**
 * A task for a view that can be called off: cancel takes it out of the view's queue and sets
 * cancelled. A task posted elsewhere still runs, so work it posts on checks cancelled first.
 */
public abstract class CancellableRunnable implements Runnable {
    /**
     * Volatile, so a run on another thread sees the flag that cancel sets.
     */
    public volatile boolean cancelled;
    private final View view;

    protected CancellableRunnable(View view) {
        this.view = view;
    }

    /**
     * Removal only takes the task out of this view's queue; a run already under way goes on.
     */
    public void cancel() {
        cancelled = true;
        view.removeCallbacks(this);
    }
}

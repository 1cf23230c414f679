package flipboard.gui.firstrun;

import flipboard.app.flipping.CancellableRunnable;
import flipboard.service.FlipboardManager;

/**
 * The delayed flip-hint task; cancelling it also cancels whatever follow-up task it has chained.
 */
final class FirstRunView$2 extends CancellableRunnable {
    CancellableRunnable chainedTask;
    final FirstRunView view;

    FirstRunView$2(FirstRunView view) {
        super(view);
        this.view = view;
    }

    @Override
    public final void run() {
        // Checked again at run time because a touch may arrive after the delay was scheduled.
        if (!view.userInteracted) {
            FlipboardManager.instance.runOnUiThread(new FirstRunView$2$1(this));
        }
    }

    @Override
    public final void cancel() {
        // The chained task is cancelled before this one so no follow-up step stays queued.
        if (chainedTask != null) {
            chainedTask.cancel();
        }
        super.cancel();
    }
}

/*
 * Handles the buttons of the retry dialog shown after a failed save. Retry raises the listener's
 * timeout by one, applies it as the handler's priority and shows the progress dialog again for the
 * last recorded download. Cancel or the negative button detaches the handler, so nothing further
 * is saved.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;

final class RetrySaveDialogListener extends ActionSheetListener {

    final SaveFailedRunnable owner;

    RetrySaveDialogListener(SaveFailedRunnable owner) {
        this.owner = owner;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment fragment) {
        // The timeout starts at 500, so the first retry sets priority 501 and the second 502.
        ++owner.owner.timeout;
        owner.handler.setPriority(owner.owner.timeout);
        // Without a recorded download there is no progress dialog to show or listener to remove.
        if (owner.owner.download != null) {
            ImageSaver.showSavingProgress(owner.owner.activity, owner.owner.download, owner.handler);
        }
    }

    @Override
    public final void onCanceled(DialogFragment fragment) {
        if (owner.owner.download != null) {
            owner.owner.download.removeListener(owner.handler);
        }
    }

    @Override
    public final void onNegativeClicked(DialogFragment fragment) {
        if (owner.owner.download != null) {
            owner.owner.download.removeListener(owner.handler);
        }
    }
}

/*
 * Runs on the main thread after a download fails. It dismisses the "saving_image" progress dialog
 * and opens a retry dialog tagged "save_failed", whose buttons are handled by
 * RetrySaveDialogListener. It keeps the SaveImageDownloadListener as owner for its activity,
 * timeout and download, and keeps the handler whose priority a retry changes. If the activity is
 * not running, nothing is shown.
 */
package flipboard.util;

import flipboard.app.R;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.io.DownloadListener;

// Turn off loading progress. Show retry dialog.
final class SaveFailedRunnable implements Runnable {

    /**
     * The listener that a retry reprioritizes or a cancel removes; the failure path passes the
     * owner itself here.
     */
    final DownloadListener handler;
    final SaveImageDownloadListener owner;

    SaveFailedRunnable(SaveImageDownloadListener owner, DownloadListener handler) {
        this.owner = owner;
        this.handler = handler;
    }

    @Override
    public final void run() {
        if (owner.activity.isRunning) {
            BaseDialogFragment progressFragment = (BaseDialogFragment) owner.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (progressFragment != null) {
                progressFragment.dismiss();
            }

            ConfirmDialog confirmFragment = new ConfirmDialog();
            confirmFragment.setTitle(R.string.save_image_failed);
            // Not cancelable, so the user has to pick retry or cancel.
            confirmFragment.cancelable = false;
            confirmFragment.setPositiveButton(R.string.retry_button);
            confirmFragment.setNegativeButton(R.string.cancel_button);
            confirmFragment.listener = new RetrySaveDialogListener(this);
            confirmFragment.show(owner.activity.getSupportFragmentManager(), "save_failed");
        }
    }
}

/*
 * Runs on the main thread after a save, dismisses the "saving_image" progress dialog if the
 * activity is running, and then shows a success toast.
 */
package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;

// Turn off loading progress
final class SaveSuccessRunnable implements Runnable {

    final SaveImageDownloadListener owner;

    SaveSuccessRunnable(SaveImageDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        if (owner.activity.isRunning) {
            DialogFragment progressFragment = (DialogFragment) owner.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (progressFragment != null) {
                progressFragment.dismiss();
            }
        }

        // The toast is shown even when the activity is not running, unlike the dialog dismissal
        // above.
        owner.activity.getToaster().show(R.drawable.progress_check, owner.activity.getString(R.string.save_image_success));
    }
}

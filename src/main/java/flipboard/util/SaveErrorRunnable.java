package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.app.R;

// Turn off loading progress. Show the failure toast.
final class SaveErrorRunnable implements Runnable {

    final SaveImageDownloadListener owner;

    SaveErrorRunnable(SaveImageDownloadListener owner) {
        this.owner = owner;
    }

    /**
     * Runs on the main thread, which the toast needs, once the image could not be copied or
     * decoded; the saving dialog is dismissed only while the activity is running.
     */
    @Override
    public final void run() {
        if (owner.activity.isRunning) {
            DialogFragment fm = (DialogFragment) owner.activity.getSupportFragmentManager().findFragmentByTag("saving_image");
            if (fm != null) {
                fm.dismiss();
            }
        }

        owner.activity.getToaster().show(R.drawable.progress_fail, owner.activity.getString(R.string.save_image_failed));
    }
}

/*
 * Static helper that does nothing for a null or finishing activity; otherwise it shows the dialog,
 * and any close of it can finish the activity through the dismiss listener.
 */
package flipboard.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows an error to the user in a dialog, which can also close the activity when dismissed.
 */
public final class ErrorAlerts {
    private ErrorAlerts() {
    }

    public static void showError(final Activity activity, String message, String title, final boolean finishActivity) {
        // Returns early, so no dialog is built for an activity that is already closing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // The dismiss listener fires for the OK button and for a cancel by back
                        // press alike, so the activity closes either way.
                        if (finishActivity) {
                            activity.finish();
                        }
                    }
                })
                .show();
    }
}

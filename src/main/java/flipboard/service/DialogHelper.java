package flipboard.service;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a plain message dialog with an OK button.
 */
public final class DialogHelper {
    private DialogHelper() {
    }

    /**
     * Shows nothing when the activity is already finishing.
     */
    public static void show(Activity activity, String title, String message, boolean cancelable) {
        // Adding a window for a finishing activity can fail, so nothing is shown then.
        if (activity.isFinishing()) {
            return;
        }
        // The OK button only dismisses.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}

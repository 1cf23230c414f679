package flipboard.gui.dialog;

import android.support.v4.app.DialogFragment;

/**
 * The callbacks of the app's dialogs ({@link ConfirmDialog}, {@link ActionSheetDialog},
 * {@link ProgressDialogFragment}). Every callback does nothing by default, so a listener overrides
 * only the ones it needs. Each gets the dialog that called it.
 */
public class ActionSheetListener {

    /** The positive (confirm) button was tapped; the dialog closes after this. */
    public void onPositiveButtonClicked(DialogFragment dialog) {
    }

    /** The negative (cancel) button was tapped; the dialog closes after this. */
    public void onNegativeClicked(DialogFragment dialog) {
    }

    /** The entry at index {@code which} of the dialog's item list was tapped. */
    public void onItemClicked(DialogFragment dialog, int which) {
    }

    /** The dialog was cancelled with back or a tap outside, which only cancelable dialogs allow. */
    public void onCanceled(DialogFragment dialog) {
    }

    /** The dialog went away, whatever closed it; this comes after the other callbacks. */
    public void onDismiss(DialogFragment dialog) {
    }

    /** The dialog is now on screen. */
    public void onShow(DialogFragment dialog) {
    }
}

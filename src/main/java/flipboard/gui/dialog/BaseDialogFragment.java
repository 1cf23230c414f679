package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;

/**
 * Base of the app's dialogs: it carries the {@link ActionSheetListener} that hears the dialog's
 * show, cancel and dismiss, and whether back or a tap outside may cancel it. Set the fields before
 * showing; they are not kept when the system recreates the dialog.
 */
public class BaseDialogFragment extends DialogFragment implements DialogInterface.OnShowListener {
    public ActionSheetListener listener;
    /** False keeps the dialog up until one of its buttons closes it. */
    public boolean cancelable = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // cancelable is read only here, so set it before the fragment is created.
        setCancelable(cancelable);
    }

    @Override
    public void onStart() {
        // getDialog() is null when the fragment is not shown as a dialog; nothing is registered
        // then.
        Dialog dialog = getDialog();
        // The listener must be in place before the dialog is shown, which super.onStart() does.
        if (dialog != null) {
            dialog.setOnShowListener(this);
        }
        super.onStart();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (listener != null) {
            listener.onShow(this);
        }
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        // The base class handles the cancel first, then the listener hears of it.
        super.onCancel(dialogInterface);
        if (listener != null) {
            listener.onCanceled(this);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        // This runs after onCanceled for a cancel and after the button callbacks for a tap.
        if (listener != null) {
            listener.onDismiss(this);
        }
    }

    /**
     * Shows the dialog in the activity under the given tag, which is how it is found again.
     */
    public void show(FlipboardActivity activity, String tag) {
        show(activity.getSupportFragmentManager(), tag);
    }
}

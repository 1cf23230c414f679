package flipboard.gui.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;

import flipboard.activities.FlipboardActivity;

/**
 * A dialog with a spinner (or a bar when not {@link #indeterminate}) and a message, shown while
 * work runs. As the activity's loading indicator ({@link FlipboardActivity#progressDialog()}) it is
 * shown with {@link #show()} and taken down with {@link FlipboardActivity#hideLoadingIndicator()}.
 */
public class ProgressDialogFragment extends BaseDialogFragment {
    /** The tag of the activity's loading indicator. */
    public static final String LOADING_TAG = "loading_indicator";

    public boolean indeterminate;
    private int messageRes;
    private FlipboardActivity owner;

    /**
     * The system needs this constructor to recreate the fragment. owner is then null, and show()
     * cannot be used.
     */
    public ProgressDialogFragment() {
    }

    /**
     * A loading indicator for the activity, shown there by {@link #show()}.
     */
    public ProgressDialogFragment(FlipboardActivity owner) {
        this.owner = owner;
        this.indeterminate = true;
        // Back and outside taps cannot close it; only hideLoadingIndicator() takes it down.
        this.cancelable = false;
    }

    public ProgressDialogFragment setMessage(int resId) {
        messageRes = resId;
        return this;
    }

    /**
     * Shows the loading indicator in the activity that made it, replacing one already shown.
     */
    public void show() {
        // Hiding first keeps at most one loading indicator under LOADING_TAG.
        owner.hideLoadingIndicator();
        show(owner, LOADING_TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(indeterminate);
        // Resource id 0 means no message.
        if (messageRes != 0) {
            dialog.setMessage(getActivity().getString(messageRes));
        }
        return dialog;
    }
}

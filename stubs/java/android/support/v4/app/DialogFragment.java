// Stand-in for the Android support library (android.support.v4.app.DialogFragment), handing on to
// the framework's android.app.DialogFragment, which is the host carrying it (see Fragment).
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A fragment that shows a dialog: show() adds it under a tag and its dialog appears when it
 * starts; dismiss() takes both away. Cancelability may be set before it is shown.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    private boolean cancelable = true;

    /** Hands the settings made so far to the framework host. */
    void applyTo(android.app.DialogFragment host) {
        host.setCancelable(cancelable);
    }

    public void show(FragmentManager manager, String tag) {
        host().show(manager.manager, tag);
    }

    public void dismiss() {
        if (host != null) {
            host.dismiss();
        }
    }

    public Dialog getDialog() {
        return host != null ? host.getDialog() : null;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (host != null) {
            host.setCancelable(cancelable);
        }
    }

    /** By default a plain dialog in this fragment's theme. */
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return host.superOnCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.superOnCancel(dialog);
    }

    /** Removes the fragment when its dialog goes away. */
    @Override
    public void onDismiss(DialogInterface dialog) {
        host.superOnDismiss(dialog);
    }
}

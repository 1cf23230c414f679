// Stand-in for the Android support library (android.support.v4.app.DialogFragment), handing on to
// the framework's android.app.DialogFragment, which is the host carrying it (see Fragment).
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A fragment that shows a dialog: show() adds it under a tag and its dialog appears when it
 * starts; dismiss() takes both away. Style and cancelability may be set before it is shown.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {
    public static final int STYLE_NORMAL = android.app.DialogFragment.STYLE_NORMAL;
    public static final int STYLE_NO_TITLE = android.app.DialogFragment.STYLE_NO_TITLE;
    public static final int STYLE_NO_FRAME = android.app.DialogFragment.STYLE_NO_FRAME;
    public static final int STYLE_NO_INPUT = android.app.DialogFragment.STYLE_NO_INPUT;

    private int style = STYLE_NORMAL;
    private int theme;
    private boolean cancelable = true;

    /** Hands the settings made so far to the framework host. */
    void applyTo(android.app.DialogFragment host) {
        host.setStyle(style, theme);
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

    public void dismissAllowingStateLoss() {
        if (host != null) {
            host.dismissAllowingStateLoss();
        }
    }

    public Dialog getDialog() {
        return host != null ? host.getDialog() : null;
    }

    public void setStyle(int style, int theme) {
        this.style = style;
        this.theme = theme;
        if (host != null) {
            host.setStyle(style, theme);
        }
    }

    public int getTheme() {
        return host != null ? host.getTheme() : theme;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        if (host != null) {
            host.setCancelable(cancelable);
        }
    }

    public boolean isCancelable() {
        return host != null ? host.isCancelable() : cancelable;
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

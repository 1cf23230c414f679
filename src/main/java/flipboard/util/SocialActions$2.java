package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;

/**
 * Runs the block once the user confirmed it.
 */
final class SocialActions$2 extends ActionSheetListener {
    final ActionSheetListener onConfirmed;

    SocialActions$2(ActionSheetListener onConfirmed) {
        this.onConfirmed = onConfirmed;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        onConfirmed.onDismiss(dialog);
    }
}

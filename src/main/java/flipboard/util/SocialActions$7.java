package flipboard.util;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ActionSheetListener;

/**
 * Starts the account flow once the user agreed to make an account.
 */
final class SocialActions$7 extends ActionSheetListener {
    final FlipboardActivity activity;
    final String navFrom;

    SocialActions$7(FlipboardActivity activity, String navFrom) {
        this.activity = activity;
        this.navFrom = navFrom;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        AccountFlowLauncher.launchCreateAccount(activity, navFrom);
    }
}

package flipboard.service;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.ActionSheetListener;

/**
 * The answer to the "session expired" dialog of a {@link ReloginTask}: OK opens the sign-in screen
 * of the service. However the dialog closes, the next expired session may ask again.
 */
final class ReloginCallback extends ActionSheetListener {
    final FlipboardManager manager;
    final String service;
    final FlipboardActivity activity;

    ReloginCallback(FlipboardManager manager, String service, FlipboardActivity activity) {
        this.manager = manager;
        this.service = service;
        this.activity = activity;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        Intent intent = new Intent(activity, ServiceLoginActivity.class);
        // The sign-in screen reads "service" to know which service to sign in to. The origin extra
        // tags the open for usage reporting.
        intent.putExtra("service", service);
        intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
        activity.startActivity(intent);
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        // Cleared on every close, including after OK, so a later expired session can show the
        // dialog again.
        manager.isReloggingIn = false;
    }
}

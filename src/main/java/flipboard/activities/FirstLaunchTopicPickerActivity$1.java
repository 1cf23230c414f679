package flipboard.activities;

import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.LengthenURLResponse;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.util.LaunchDialogs;

/**
 * The link the app was installed from, lengthened: when it is a gift, the gift dialog shows on the
 * first-run screen while that screen can still show dialogs.
 */
final class FirstLaunchTopicPickerActivity$1 extends ResponseSubscriber<LengthenURLResponse> {
    final FirstLaunchTopicPickerActivity activity;

    FirstLaunchTopicPickerActivity$1(FirstLaunchTopicPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(LengthenURLResponse response) {
        ConfirmDialog dialog = LaunchDialogs.createGiftOfFlipboardDialog(activity, response);
        if (dialog != null && activity.isRunning) {
            dialog.show(activity, "gift_of_flipboard");
        }
    }
}

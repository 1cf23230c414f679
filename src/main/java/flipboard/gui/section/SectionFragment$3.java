/*
 * Callback for accepting a magazine invite. On success it sets up the account if needed, syncs the
 * user and fetches the section. If the user already has access, the success dialog shows at once.
 * Otherwise it waits for the section's next end message, through SectionFragment$3$1. On failure
 * an alert dialog is shown. Dialogs are built here and shown by a runnable posted to the main
 * thread, which drops them if the activity is no longer active.
 */
package flipboard.gui.section;


import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.Invite;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.User$17;
import flipboard.service.UserRequest;
import flipboard.toolbox.Format;

final class SectionFragment$3 implements FlapCallback {
    final SectionFragment fragment;
    final FlipboardActivity activity;
    final Invite invite;

    SectionFragment$3(SectionFragment sectionFragment, FlipboardActivity flipboardActivity, Invite invite) {
        this.fragment = sectionFragment;
        this.activity = flipboardActivity;
        this.invite = invite;
    }

    @Override
    public final void notifySuccess(Object result) {
        // When the account needs setting up, it is set up first, and then a user request built
        // from the current user is submitted.
        if (FlipboardManager.instance.needsAccountSetup()) {
            FlipboardManager.instance.setupAccount();
            User user = FlipboardManager.instance.user;
            FlipboardManager flipboardManager = FlipboardManager.instance;
            User$17 userTask = new User$17(user);
            new UserRequest(flipboardManager).submit(userTask);
        }
        fragment.flipboardManager.user.sync(null);

        if (!fragment.section.hasAccess()) {
            // Wait for the section to finish updating before showing the dialog
            fragment.section.addObserver(new SectionFragment$3$1(this));
            // The observer is added before the fetch starts, so the end message from this fetch is
            // not missed.
            fragment.section.fetch(false, null, null);
        } else {
            // With access already, the section is fetched again for its new contributor.
            fragment.section.fetch(true, null, null);
            showSuccessDialog();
        }
    }

    /**
     * Access is checked again when the dialog is built. Users with access get the action button,
     * and others get the get-started button. The title id is 0, which createDialog treats as no
     * title.
     */
    final void showSuccessDialog() {
        int buttonTextId;
        int titleId;
        if (fragment.section.hasAccess()) {
            buttonTextId = R.string.accept_invite_success_action_button;
        } else {
            buttonTextId = R.string.first_launch_get_started_button;
        }
        titleId = 0;
        ConfirmDialog confirmDialog = createDialog(titleId,
                Format.format(this.activity.getString(R.string.accept_invite_success_message), this.invite.title));

        confirmDialog.setPositiveButton(buttonTextId);
        // SectionFragment$3$2 decides what showing, confirming and dismissing this dialog do.
        confirmDialog.listener = new SectionFragment$3$2(this);
        showDialog(confirmDialog);
    }

    @Override
    public final void notifyFailure(String message) {
        // The failure dialog has a title and an OK button, and the failure message string is not
        // shown.
        ConfirmDialog confirmDialog = createDialog(R.string.accept_invite_alert_title, this.activity.getString(R.string.accept_invite_alert_message));
        confirmDialog.setPositiveButton(R.string.ok_button);
        showDialog(confirmDialog);
    }

    /**
     * The title is set only for a positive id, so 0 leaves the dialog untitled.
     */
    private static ConfirmDialog createDialog(int titleId, String message) {
        ConfirmDialog confirmDialog = new ConfirmDialog();
        confirmDialog.message = message;
        if (titleId > 0) {
            confirmDialog.setTitle(titleId);
        }
        return confirmDialog;
    }

    /**
     * The dialog is shown later, on the main thread, and only if the activity is still active at
     * that point.
     */
    private void showDialog(ConfirmDialog confirmDialog) {
        fragment.flipboardManager.postOnMainThread(new SectionFragment$3$3(this, confirmDialog));
    }

}

/*
 * Handles an invite to contribute by the user's state, and only while the fragment's activity
 * exists and is active. A user who has not finished first launch is sent to the first-launch
 * screen, which is asked to show the invite dialog, and this activity closes. A signed-out user
 * gets a dialog asking for an account. A signed-in user gets a dialog naming the inviter and the
 * invite title, to accept or cancel.
 */
package flipboard.gui.section;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.Invite;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.util.AccountFlowLauncher;

final class SectionFragment$58 implements Runnable {
    final Invite invite;
    final SectionFragment fragment;

    SectionFragment$58(SectionFragment sectionFragment, Invite invite) {
        this.fragment = sectionFragment;
        this.invite = invite;
    }

    @Override
    public final void run() {
        FlipboardActivity flipboardActivity = this.fragment.activity;
        if (flipboardActivity != null && flipboardActivity.isActive) {
            User user = this.fragment.flipboardManager.user;
            if (!user.hasCompletedFirstLaunch()) {
                // Turns off the first-launch smartlink message before handing over to first
                // launch.
                FlipboardManager.instance.prefs.edit().putBoolean("show_firstlaunch_smartlink_message", false).apply();
                Intent intent = AccountFlowLauncher.getFirstLaunchIntent(flipboardActivity);
                // Brings an existing first-launch activity to the front instead of starting a new
                // one; the extra asks it to show the invite dialog.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.putExtra("extra_show_invite_dialog", true);
                flipboardActivity.startActivity(intent);
                flipboardActivity.finish();
            } else if (!user.isSignedIn()) {
                ConfirmDialog dialog = new ConfirmDialog();
                dialog.setTitle(R.string.accept_invite_flipboard_account_required_alert_title);
                // The message is built from the first-launch-required text and the invite's title.
                dialog.message = Format.format(flipboardActivity.getString(R.string.first_launch_required_to_accept_invite_message), this.invite.title);
                dialog.setPositiveButton(R.string.fl_account_create_button_title);
                dialog.setNegativeButton(R.string.cancel_button);
                dialog.listener = new SectionFragment$58$1(this, flipboardActivity);
                // This dialog is shown through SectionFragment$58$2 on the UI thread, while the
                // signed-in dialog below is shown directly.
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$58$2(this, dialog, flipboardActivity));
            } else {
                ConfirmDialog dialog = new ConfirmDialog();
                // The title is formatted with the inviter's display name and the invite title.
                dialog.title = Format.format(this.fragment.getString(R.string.email_invite_to_contrubute_subject_format), this.invite.authorDisplayName, this.invite.title);
                dialog.setPositiveButton(R.string.ok_button);
                dialog.setNegativeButton(R.string.cancel_button);
                dialog.listener = new SectionFragment$58$3(this, flipboardActivity);
                dialog.show(flipboardActivity, "accept_invite");
            }
        }
    }
}

/*
 * Listens to the dialog shown to a signed-out user for an invite. The positive button starts the
 * account flow with the invite's string form and the "invite" label, using request code 7737. The
 * negative button closes the activity only when the section is still not accessible.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.util.AccountFlowLauncher;

final class SectionFragment$58$1 extends ActionSheetListener {
    final FlipboardActivity activity;
    final SectionFragment$58 task;

    SectionFragment$58$1(SectionFragment$58 task, FlipboardActivity flipboardActivity) {
        this.task = task;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        this.activity.startActivityForResult(AccountFlowLauncher.createIntent(this.activity, false, this.task.invite.toString(), "invite"), 7737);
    }

    @Override
    public final void onNegativeClicked(DialogFragment dialog) {
        if (!this.task.fragment.section.hasAccess()) {
            this.activity.finish();
        }
    }
}

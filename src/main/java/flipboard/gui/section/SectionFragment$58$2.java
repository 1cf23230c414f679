/*
 * Shows the account-required invite dialog on the activity's support fragment manager with the tag
 * "create_for_invite"; SectionFragment$58 posts it to run on the UI thread.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ConfirmDialog;

final class SectionFragment$58$2 implements Runnable {
    final ConfirmDialog dialog;
    final FlipboardActivity activity;
    final SectionFragment$58 task;

    SectionFragment$58$2(SectionFragment$58 task, ConfirmDialog confirmDialog, FlipboardActivity flipboardActivity) {
        this.task = task;
        this.dialog = confirmDialog;
        this.activity = flipboardActivity;
    }

    @Override
    public final void run() {
        this.dialog.show(this.activity.getSupportFragmentManager(), "create_for_invite");
    }
}

/*
 * Listens to the invite acceptance dialog. Accepting passes the invite to the fragment and records
 * that in accepted. Dismissal closes the activity unless the invite was accepted or the section is
 * already accessible.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.dialog.ActionSheetListener;

final class SectionFragment$58$3 extends ActionSheetListener {
    final FlipboardActivity activity;
    final SectionFragment$58 task;
    /**
     * Only onDismiss reads this flag; while it is false and the section has no access, a dismissal
     * closes the activity.
     */
    public boolean accepted;

    SectionFragment$58$3(SectionFragment$58 task, FlipboardActivity flipboardActivity) {
        this.task = task;
        this.activity = flipboardActivity;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        this.task.fragment.acceptInvite(this.task.invite);
        this.accepted = true;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        if (!(this.accepted || this.task.fragment.section.hasAccess())) {
            this.activity.finish();
        }
    }
}

/*
 * Posted runnable that shows the captured confirm dialog under the tag "accept_invite", but only
 * if the activity is still active. Otherwise the dialog is dropped.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ConfirmDialog;

final class SectionFragment$3$3 implements Runnable {
    final SectionFragment$3 outer;
    final ConfirmDialog dialog;

    SectionFragment$3$3(SectionFragment$3 outerCallback, ConfirmDialog confirmDialog) {
        this.outer = outerCallback;
        this.dialog = confirmDialog;
    }

    @Override
    public final void run() {
        if (outer.activity.isActive) {
            dialog.show(outer.activity.getSupportFragmentManager(), "accept_invite");
        }
    }

}

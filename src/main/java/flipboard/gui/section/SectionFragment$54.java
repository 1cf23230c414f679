/*
 * When its action sheet is dismissed, syncs the user with no callback and clears both needsReload
 * and reloadRequested on the fragment.
 */
package flipboard.gui.section;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.ActionSheetListener;

final class SectionFragment$54 extends ActionSheetListener {
    final SectionFragment fragment;

    SectionFragment$54(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        this.fragment.flipboardManager.user.sync(null);
        this.fragment.needsReload = false;
        this.fragment.reloadRequested = false;
    }
}

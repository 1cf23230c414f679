/*
 * Listener for the invite success dialog. Its actions depend on whether the user now has access to
 * the section. With access, showing the dialog refreshes the flip view's pages, and the positive
 * button may start contributor education. Without access, dismissing the dialog starts the account
 * flow for an invite and passes the magazine title so a contributor hint can be shown.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.Intent;

import flipboard.app.flipping.FlipPageHost;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.service.FlipboardManager;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.ContributorEducation;

final class SectionFragment$3$2 extends ActionSheetListener {

    final SectionFragment$3 outer;

    SectionFragment$3$2(SectionFragment$3 outerCallback) {
        this.outer = outerCallback;
    }

    @Override
    public final void onPositiveButtonClicked(android.support.v4.app.DialogFragment dialogFragment) {
        // "Start flipping" shows a new contributor the contributor education, once.
        if (outer.fragment.section.hasAccess()
                && !FlipboardManager.instance.prefs.getBoolean("has_seen_contributor_education", false)) {
            new ContributorEducation(outer.activity).call(null);
        }
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialogFragment) {
        // super.onDismiss runs only on this path. With access, dismissal does nothing here.
        if (!outer.fragment.section.hasAccess()) {
            super.onDismiss(dialogFragment);
            Context context = outer.activity;
            String magazineName = outer.invite.title;
            Intent intent = AccountFlowLauncher.createIntent(context, "invite");
            intent.putExtra("show_contributor_hint", true);
            intent.putExtra("show_contributor_hint_magazine_name", magazineName);
            context.startActivity(intent);
        }
    }

    @Override
    public final void onShow(android.support.v4.app.DialogFragment dialogFragment) {
        if (outer.fragment.section.hasAccess()) {
            FlipPageHost flipView;
            flipView = outer.fragment.getFlipView();
            // The pages are refreshed only when the fragment still has a flip view.
            if (flipView != null) {
                flipView.refreshPages();
            }
        }
    }

}

package flipboard.gui.hints;

import flipboard.activities.FlipboardActivity;

import rx.functions.Action1;

/**
 * A moment after "get started" opened the account flow: the education sheet under it is closed,
 * so the reader comes back to the section rather than to the sheet.
 */
final class ContributorGetStartedView$1 implements Action1<Object> {
    final ContributorGetStartedView view;
    final FlipboardActivity activity;

    ContributorGetStartedView$1(ContributorGetStartedView view, FlipboardActivity activity) {
        this.view = view;
        this.activity = activity;
    }

    @Override
    public final void call(Object tick) {
        if (activity.bottomSheetLayout != null && activity.bottomSheetLayout.isSheetShowing()) {
            activity.bottomSheetLayout.dismissSheet();
        }
    }
}

package flipboard.gui.section;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class SectionFragment$44 extends ActionSheetListener {
    final /* synthetic */ SectionFragment fragment;
    final /* synthetic */ rx.a_2 observable;

    SectionFragment$44(SectionFragment fragment, rx.a_2 observable) {
        this.fragment = fragment;
        this.observable = observable;
    }

    /**
     * The observable is subscribed only when the sheet is dismissed, so its work runs at that
     * point.
     */
    public final void onDismiss(android.support.v4.app.q dialog) {
        this.observable.a(new ResponseSubscriber());
    }
}

/*
 * Action sheet listener that subscribes to the captured observable with a new ResponseSubscriber
 * when the sheet is dismissed, so the subscription happens at dismissal and not when the listener
 * is built.
 */
package flipboard.gui.section;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class SectionFragment$44 extends ActionSheetListener {
    final SectionFragment fragment;
    final rx.Observable observable;

    SectionFragment$44(SectionFragment fragment, rx.Observable observable) {
        this.fragment = fragment;
        this.observable = observable;
    }

    public final void onDismiss(android.support.v4.app.DialogFragment dialog) {
        this.observable.subscribe(new ResponseSubscriber());
    }
}

/*
 * Error hook for section sharing that shows a generic share error dialog with an OK button in the
 * given activity, whatever the error; the error itself is not inspected.
 */
package flipboard.service;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;

import rx.functions.Action1;

final class ShareErrorHandler implements Action1 {
    final FlipboardActivity activity;

    ShareErrorHandler(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void call(Object error) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.setMessage(R.string.share_error_generic);
        dialog.setPositiveButton(R.string.ok_button);
        dialog.show(activity.getSupportFragmentManager(), "error");
    }
}

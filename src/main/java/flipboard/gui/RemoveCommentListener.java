/*
 * Confirmation callback for the remove option. Its positive button makes the adapter send the
 * delete request for the held comment, passing along the activity used for the error toast.
 */
package flipboard.gui;

import flipboard.gui.dialog.ActionSheetListener;

final class RemoveCommentListener extends ActionSheetListener {
    final CommentOptionsListener optionsListener;

    RemoveCommentListener(CommentOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public final void onPositiveButtonClicked(android.support.v4.app.DialogFragment dialogFragment) {
        this.optionsListener.adapter.removeComment(this.optionsListener.activity, this.optionsListener.holder.comment);
    }
}

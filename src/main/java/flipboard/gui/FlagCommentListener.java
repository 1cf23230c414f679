/*
 * Confirmation callback for the flag option: its positive button makes the options listener's
 * adapter flag the comment held by that listener's holder.
 */
package flipboard.gui;

import flipboard.gui.dialog.ActionSheetListener;

final class FlagCommentListener extends ActionSheetListener {
    final CommentOptionsListener optionsListener;

    FlagCommentListener(CommentOptionsListener optionsListener) {
        this.optionsListener = optionsListener;
    }

    @Override
    public final void onPositiveButtonClicked(android.support.v4.app.DialogFragment dialogFragment) {
        this.optionsListener.adapter.flagComment(this.optionsListener.holder.comment);
    }
}

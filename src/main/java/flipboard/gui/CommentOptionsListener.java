/*
 * Acts on the entry tapped in a comment's options sheet by comparing the tapped index with the
 * indexes the sheet was built with. The checks go remove, flag, block, copy, and the first match
 * wins. Remove and flag each open a confirm dialog and hand this object to its listener, which can
 * then reach the adapter, holder and activity kept here. The other two entries act at once.
 */
package flipboard.gui;

import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ActionSheetListener;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.toolbox.ViewUtils;

/**
 * Handles the choice made in a comment's options sheet, whose entries sit at the given indexes
 * (-1 for one not offered): remove and flag are confirmed first, block and copy act at once.
 */
final class CommentOptionsListener extends ActionSheetListener {
    final CommentsAdapter adapter;
    final int flagIndex;
    final CommentsView.CommentHolder holder;
    final FlipboardActivity activity;
    final int removeIndex;
    final int blockIndex;
    final int copyIndex;

    CommentOptionsListener(CommentsAdapter adapter, int flagIndex, CommentsView.CommentHolder holder, FlipboardActivity activity,
                           int removeIndex, int blockIndex, int copyIndex) {
        this.adapter = adapter;
        this.flagIndex = flagIndex;
        this.holder = holder;
        this.activity = activity;
        this.removeIndex = removeIndex;
        this.blockIndex = blockIndex;
        this.copyIndex = copyIndex;
    }

    @Override
    public final void onItemClicked(DialogFragment dialog, int which) {
        // If two indexes were equal, only the earlier branch would run.
        if (which == removeIndex) {
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setTitle(R.string.action_sheet_remove_comment);
            confirm.setPositiveButton(R.string.remove_button);
            confirm.setNegativeButton(R.string.cancel_button);
            confirm.listener = new RemoveCommentListener(this);
            confirm.show(activity, "remove_comment");
        } else if (which == flagIndex) {
            ConfirmDialog confirm = new ConfirmDialog();
            confirm.setTitle(R.string.flag_inappropriate);
            confirm.setPositiveButton(R.string.ok_button);
            confirm.setNegativeButton(R.string.cancel_button);
            confirm.listener = new FlagCommentListener(this);
            confirm.show(activity, "flag_comment");
        } else if (which == blockIndex) {
            // Blocking reads holder.comment at the time of the tap, so it acts on the comment the
            // row shows then.
            adapter.blockUser(holder.comment);
        } else if (which == copyIndex) {
            // Only the comment's text is copied, not its author or links.
            ViewUtils.copyToClipboard(activity, holder.comment.text);
        }
    }
}

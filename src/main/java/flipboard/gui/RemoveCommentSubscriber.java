/*
 * Handles the result of the delete request sent by CommentsAdapter.removeComment. A failure shows
 * a fail toast built from the short error title format and the remove label. Completion takes the
 * comment out of the adapter list and notifies both the RecyclerView and the comments view.
 */
package flipboard.gui;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.model.FLObject;
import flipboard.model.FlapObjectResult;
import flipboard.toolbox.Format;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class RemoveCommentSubscriber extends ResponseSubscriber<FlapObjectResult<FLObject>> {
    final CommentsAdapter adapter;
    final FlipboardActivity activity;
    final CommentItem comment;

    RemoveCommentSubscriber(CommentsAdapter adapter, FlipboardActivity activity, CommentItem comment) {
        this.adapter = adapter;
        this.activity = activity;
        this.comment = comment;
    }

    @Override
    public final void onError(Throwable throwable) {
        String titleFormat = this.activity.getString(R.string.social_error_short_title_format);
        String action = this.activity.getString(R.string.remove_button);
        this.activity.getToaster().show(R.drawable.progress_fail, Format.format(titleFormat, action));
    }

    @Override
    public final void onCompleted() {
        // A comment that is no longer in the list, e.g. removed twice, leaves the list as it is.
        int indexOf = this.adapter.comments.indexOf(this.comment);
        if (indexOf >= 0) {
            this.adapter.comments.remove(indexOf);
            // The adapter position is the list index plus one for the header, e.g. list index 2 is
            // row 3.
            this.adapter.notifyItemRemoved(indexOf + 1);
            this.adapter.commentsView.onCommentsChanged();
        }
    }
}

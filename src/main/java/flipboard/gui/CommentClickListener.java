package flipboard.gui;

import android.view.View;

/**
 * A tap on a comment row opens its options sheet.
 */
final class CommentClickListener implements View.OnClickListener {
    final CommentsAdapter adapter;
    final CommentsView.CommentHolder holder;

    CommentClickListener(CommentsAdapter adapter, CommentsView.CommentHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        // Keeps the holder rather than a comment, so the sheet uses whatever comment the row holds
        // when tapped.
        adapter.showCommentOptions(holder);
    }
}

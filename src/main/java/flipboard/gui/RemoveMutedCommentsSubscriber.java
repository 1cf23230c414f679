/*
 * Takes each commentary emitted for a muted author out of the adapter's comment list, matched by
 * id, and refreshes the whole adapter once the stream completes.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

final class RemoveMutedCommentsSubscriber extends ResponseSubscriber {
    final CommentsAdapter adapter;

    RemoveMutedCommentsSubscriber(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onNext(Object obj) {
        Commentary commentary = (Commentary) obj;
        for (int i = 0; i < this.adapter.comments.size(); i++) {
            CommentItem comment = this.adapter.comments.get(i);
            // The caption entry is skipped, and only the first match is removed for each
            // commentary.
            if (!comment.isCaption && comment.id.equals(commentary.id)) {
                this.adapter.comments.remove(i);
                break;
            }
        }
    }

    @Override
    public final void onCompleted() {
        this.adapter.notifyDataSetChanged();
    }
}

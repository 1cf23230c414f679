/*
 * Forwards taps on the commentary field to the owning flipper's commentary listener, and does
 * nothing while that listener is null.
 */
package flipboard.gui;

import android.view.View;

final class CommentaryClickListener implements View.OnClickListener {
    final MagazineFlipper owner;

    CommentaryClickListener(MagazineFlipper owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.commentaryListener != null) {
            owner.commentaryListener.onCommentaryActivated();
        }
    }
}

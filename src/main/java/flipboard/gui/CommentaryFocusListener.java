/*
 * Notifies the owning flipper's commentary listener when the commentary field gains focus; losing
 * focus, or a null listener, is ignored.
 */
package flipboard.gui;

import android.view.View;

final class CommentaryFocusListener implements View.OnFocusChangeListener {
    final MagazineFlipper owner;

    CommentaryFocusListener(MagazineFlipper owner) {
        this.owner = owner;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (owner.commentaryListener != null && hasFocus) {
            owner.commentaryListener.onCommentaryActivated();
        }
    }
}

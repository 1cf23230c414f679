package flipboard.gui.firstrun;

import android.view.TouchDelegate;
import android.view.View;

final class TopicPickerCloud$TopicRowViewHolder$1 implements Runnable {
    final View parent;
    final View view;
    final int delta;
    final TopicPickerCloud$TopicRowViewHolder holder;

    TopicPickerCloud$TopicRowViewHolder$1(TopicPickerCloud$TopicRowViewHolder holder, View view, int delta, View parent) {
        this.holder = holder;
        this.view = view;
        this.delta = delta;
        this.parent = parent;
    }

    @Override
    public final void run() {
        // Grow the view's hit area by delta on every side and hand it to the parent
        this.view.getHitRect(this.holder.hitRect);
        this.holder.hitRect.top -= this.delta;
        this.holder.hitRect.bottom += this.delta;
        this.holder.hitRect.left -= this.delta;
        this.holder.hitRect.right += this.delta;
        this.parent.setTouchDelegate(new TouchDelegate(this.holder.hitRect, this.view));
    }
}

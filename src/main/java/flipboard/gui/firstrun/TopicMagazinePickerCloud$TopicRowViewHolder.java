package flipboard.gui.firstrun;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.TouchDelegate;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.SelectableTopicTagView;

/**
 * The holder of a row of up to four topics ({@code topic_magazine_picker_list_item}); a tap on a
 * topic goes to the given listener, which finds the topic in the view's tag.
 */
final class TopicMagazinePickerCloud$TopicRowViewHolder extends RecyclerView.ViewHolder {
    final TopicMagazinePickerCloud cloud;
    final SelectableTopicTagView topicTextView1;
    final SelectableTopicTagView topicTextView2;
    final SelectableTopicTagView topicTextView3;
    final SelectableTopicTagView topicTextView4;

    TopicMagazinePickerCloud$TopicRowViewHolder(TopicMagazinePickerCloud cloud, View itemView, View.OnClickListener clickListener) {
        super(itemView);
        this.cloud = cloud;
        topicTextView1 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_1);
        topicTextView2 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_2);
        topicTextView3 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_3);
        topicTextView4 = (SelectableTopicTagView) itemView.findViewById(R.id.topic_4);
        topicTextView1.setOnClickListener(clickListener);
        topicTextView2.setOnClickListener(clickListener);
        topicTextView3.setOnClickListener(clickListener);
        topicTextView4.setOnClickListener(clickListener);
    }

    /**
     * Lets a tap up to {@code delta} outside the topic reach it, once the row is laid out.
     */
    final void expandTouchArea(final View view, final int delta) {
        final View parent = (View) view.getParent();
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect hitRect = new Rect();
                view.getHitRect(hitRect);
                hitRect.inset(-delta, -delta);
                parent.setTouchDelegate(new TouchDelegate(hitRect, view));
            }
        });
    }
}

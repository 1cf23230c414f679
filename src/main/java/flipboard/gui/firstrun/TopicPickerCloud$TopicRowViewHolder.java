package flipboard.gui.firstrun;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.TopicClickListener;

class TopicPickerCloud$TopicRowViewHolder extends RecyclerView.ViewHolder {
    @Bind(R.id.topic_1)
    SelectableTopicTagView topicTextView1;
    @Bind(R.id.topic_2)
    SelectableTopicTagView topicTextView2;
    @Bind(R.id.topic_3)
    SelectableTopicTagView topicTextView3;
    @Bind(R.id.topic_4)
    SelectableTopicTagView topicTextView4;
    final TopicPickerCloud cloud;
    /**
     * Shared by every expandTouchArea call of this holder and reused, not reallocated.
     */
    final Rect hitRect = new Rect();

    public TopicPickerCloud$TopicRowViewHolder(TopicPickerCloud cloud, View itemView, TopicClickListener topicClickListener) {
        super(itemView);
        this.cloud = cloud;
        ButterKnife.bind(this, itemView);
        this.topicTextView1.setOnTopicClickedListener(topicClickListener);
        this.topicTextView2.setOnTopicClickedListener(topicClickListener);
        this.topicTextView3.setOnTopicClickedListener(topicClickListener);
        this.topicTextView4.setOnTopicClickedListener(topicClickListener);
        // Clears any click listener on the whole cloud so clicks are handled only by the topic
        // views.
        cloud.setOnClickListener(null);
    }

    /**
     * Assumes view already has a View parent; the work is posted because hit rects are valid only
     * after layout.
     */
    final void expandTouchArea(View view, int delta) {
        View parent = (View) view.getParent();
        parent.post(new TopicPickerCloud$TopicRowViewHolder$1(this, view, delta, parent));
    }
}

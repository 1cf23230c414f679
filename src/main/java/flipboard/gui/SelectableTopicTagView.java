package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import flipboard.model.TopicInfo;

/**
 * A topic tag the user can tap to pick the topic: a tap toggles the selection of the topic held in
 * the view's tag, shows it, and goes on to the {@link TopicClickListener}.
 */
public class SelectableTopicTagView extends TopicTagView implements View.OnClickListener {
    private TopicClickListener topicClickListener;

    public SelectableTopicTagView(Context context) {
        super(context);
        // The view is its own click listener, so a later setOnClickListener call replaces the
        // toggle.
        setOnClickListener(this);
    }

    public SelectableTopicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public SelectableTopicTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
    }

    /**
     * Shows the topic with its selection and keeps it as the tag.
     */
    public void setTopicTag(TopicInfo topic) {
        // topic must not be null.
        setTag(topic);
        setTopic(topic.title);
        setSelected(topic.isSelected);
    }

    public void setOnTopicClickedListener(TopicClickListener listener) {
        this.topicClickListener = listener;
    }

    @Override
    public void onClick(View view) {
        // Without a listener, or with a tag that is not a TopicInfo, a tap changes nothing, not
        // even the look.
        if (topicClickListener != null && getTag() instanceof TopicInfo) {
            TopicInfo topic = (TopicInfo) getTag();
            // Flips the flag on the TopicInfo object itself, so every holder of that object sees
            // the new state.
            topic.isSelected = !topic.isSelected;
            setSelected(topic.isSelected);
            topicClickListener.onTopicSelected(topic);
        }
    }
}

/*
 * Binds the four SelectableTopicTagView fields of a TopicRowViewHolder to the views with ids
 * topic_1 to topic_4 found in the given source, and clears them again on unbind. The quoted field
 * name passed with each id is the label ButterKnife uses to name the field when a required view
 * cannot be found or cast.
 */
package flipboard.gui.firstrun;

import android.view.View;

import butterknife.ButterKnife.Finder;
import butterknife.ButterKnife.ViewBinder;

import flipboard.app.R;
import flipboard.gui.SelectableTopicTagView;

public class TopicPickerCloud$TopicRowViewHolder$$ViewBinder<T extends TopicPickerCloud.TopicRowViewHolder> implements ViewBinder<T> {
    @Override
    public void bind(Finder finder, T target, Object source) {
        target.topicTextView1 = (SelectableTopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_1, "field 'topicTextView1'"), R.id.topic_1, "field 'topicTextView1'");
        target.topicTextView2 = (SelectableTopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_2, "field 'topicTextView2'"), R.id.topic_2, "field 'topicTextView2'");
        target.topicTextView3 = (SelectableTopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_3, "field 'topicTextView3'"), R.id.topic_3, "field 'topicTextView3'");
        target.topicTextView4 = (SelectableTopicTagView) finder.castView((View) finder.findRequiredView(source, R.id.topic_4, "field 'topicTextView4'"), R.id.topic_4, "field 'topicTextView4'");
    }

    /**
     * Only the four view references are cleared, so a holder that has been unbound must not touch
     * its tag views until it is bound again.
     */
    @Override
    public void unbind(T target) {
        target.topicTextView1 = null;
        target.topicTextView2 = null;
        target.topicTextView3 = null;
        target.topicTextView4 = null;
    }
}

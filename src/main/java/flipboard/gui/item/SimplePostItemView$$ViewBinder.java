/*
 * Binds the views of a SimplePostItemView layout to its fields by resource id and wires two click
 * handlers, both through DebouncingOnClickListener: taps on the flip button call onFlipClicked,
 * and taps on the whole target view call onClick. unbind clears the five view fields so the target
 * no longer holds them.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TopicTagView;

public class SimplePostItemView$$ViewBinder<T extends SimplePostItemView> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is missing from the inflated layout; the
    // description string names the field, and the method where one is involved, in that error.
    view = finder.findRequiredView(source, R.id.simple_post_item_image, "field 'imageView'");
    target.imageView = finder.<FLImageView>castView(view, R.id.simple_post_item_image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.simple_post_item_title, "field 'titleTextView'");
    target.titleTextView = finder.<FLStaticTextView>castView(view, R.id.simple_post_item_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.simple_post_item_topic_tag, "field 'topicTagView'");
    target.topicTagView = finder.<TopicTagView>castView(view, R.id.simple_post_item_topic_tag, "field 'topicTagView'");
    view = finder.findRequiredView(source, R.id.simple_post_item_topic_flip_button, "field 'flipButtonView' and method 'onFlipClicked'");
    target.flipButtonView = finder.<FLChameleonImageView>castView(view, R.id.simple_post_item_topic_flip_button, "field 'flipButtonView'");
    // The listener is attached to the flip button found just above, and the debouncing wrapper
    // collapses rapid repeat taps into one call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onFlipClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.simple_post_item_touch_feedback, "field 'touchFeedbackView'");
    target.touchFeedbackView = view;
    // This listener goes on the target itself rather than a child, so a tap anywhere on the card
    // that no clickable child takes reaches onClick.
    target.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClick();
        }
      });
  }

  /**
   * Only the field references are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.titleTextView = null;
    target.topicTagView = null;
    target.flipButtonView = null;
    target.touchFeedbackView = null;
  }
}

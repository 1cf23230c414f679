/*
 * Finds the comments screen's views and casts them onto the target, and wires the send button to
 * addNewComment. It also reads two dimension resources through the context of the source. unbind
 * clears the five view fields.
 */
package flipboard.activities;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the comments screen: the list, the reply input with its send button and the sheet, and
 * two dimensions read in whole pixels.
 */
public class CommentsActivity$$ViewBinder<T extends CommentsActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comments_view, "field 'commentsView'");
    target.commentsView = finder.castView(view, R.id.comments_view, "field 'commentsView'");
    view = finder.findRequiredView(source, R.id.comments_input, "field 'input'");
    target.input = finder.castView(view, R.id.comments_input, "field 'input'");
    // One view serves as both the fab field and the tap target, so a missing view reports both
    // names.
    view = finder.findRequiredView(source, R.id.comments_input_fab, "field 'fab' and method 'addNewComment'");
    target.fab = finder.castView(view, R.id.comments_input_fab, "field 'fab'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.addNewComment();
        }
      });
    view = finder.findRequiredView(source, R.id.comments_input_container, "field 'inputContainer'");
    // No cast: the container is kept as a plain View.
    target.inputContainer = view;
    view = finder.findRequiredView(source, R.id.comments_bottomsheet, "field 'bottomsheet'");
    target.bottomsheet = finder.castView(view, R.id.comments_bottomsheet, "field 'bottomsheet'");
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize rounds to whole pixels and gives at least 1 for a nonzero size; for
    // example, 56.4px becomes 56.
    target.actionbarSize = res.getDimensionPixelSize(R.dimen.action_bar_height);
    target.containerMargin = res.getDimensionPixelSize(R.dimen.container_margin);
  }

  /**
   * The two dimension ints are left as they are, since they hold no views.
   */
  @Override public void unbind(T target) {
    target.commentsView = null;
    target.input = null;
    target.fab = null;
    target.inputContainer = null;
    target.bottomsheet = null;
  }
}

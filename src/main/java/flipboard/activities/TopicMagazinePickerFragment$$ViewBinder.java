/*
 * Binds the picker fragment's views and one dimension at bind time and releases them at unbind.
 * bind looks up each view by id in the source and stores it on the target's field. It casts to the
 * field's type except for the two fields declared as plain View. The bottom bar height is read
 * from the source's resources. unbind clears only the view fields, so bottomBarHeight keeps its
 * value.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class TopicMagazinePickerFragment$$ViewBinder<T extends TopicMagazinePickerFragment> implements ButterKnife.ViewBinder<T> {

  /**
   * findRequiredView fails if a view is missing from the layout, so every id here must exist in
   * the inflated page. The quoted field name appears only in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.picker_topic_cloud, "field 'cloud'");
    target.cloud = finder.castView(view, R.id.picker_topic_cloud, "field 'cloud'");
    view = finder.findRequiredView(source, R.id.picker_search_bar, "field 'searchBar'");
    target.searchBar = finder.castView(view, R.id.picker_search_bar, "field 'searchBar'");
    view = finder.findRequiredView(source, R.id.picker_exit_search_button, "field 'exitSearchButton'");
    target.exitSearchButton = finder.castView(view, R.id.picker_exit_search_button, "field 'exitSearchButton'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_container, "field 'bottomBarContainer'");
    target.bottomBarContainer = view;
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    target.bottomTextView = finder.castView(view, R.id.picker_bottom_bar_text, "field 'bottomTextView'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'");
    target.bottomDoneButton = finder.castView(view, R.id.picker_bottom_bar_done_button, "field 'bottomDoneButton'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'");
    target.bottomProgressBar = finder.castView(view, R.id.picker_bottom_bar_progress, "field 'bottomProgressBar'");
    view = finder.findRequiredView(source, R.id.picker_bottom_bar_border, "field 'bottomBorderView'");
    target.bottomBorderView = view;
    target.bottomBarHeight = finder.getContext(source).getResources().getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
  }

  /**
   * bottomBarHeight is a primitive int and is not reset here, so it stays valid after the views
   * are released.
   */
  @Override public void unbind(T target) {
    target.cloud = null;
    target.searchBar = null;
    target.exitSearchButton = null;
    target.bottomBarContainer = null;
    target.bottomTextView = null;
    target.bottomDoneButton = null;
    target.bottomProgressBar = null;
    target.bottomBorderView = null;
  }
}

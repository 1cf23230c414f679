/*
 * A ButterKnife binder for the magazine row. bind looks up each view by id in source, uses
 * castView to type the fields that need it, and then reads two dimensions into the row.
 * findRequiredView fails when the id is absent; the string argument names the field in that
 * failure.
 */
package flipboard.gui.firstrun;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the magazine row's views and its gap and side padding in whole pixels.
 */
public class TopicPickerMagazineRow$$ViewBinder<T extends TopicPickerMagazineRow> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_content_container, "field 'contentContainer'");
    target.contentContainer = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'");
    target.loadingIndicator = finder.castView(view, R.id.topic_picker_magazine_row_loading_indicator, "field 'loadingIndicator'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'");
    target.magazineRowContainer = finder.castView(view, R.id.topic_picker_magazine_row_container, "field 'magazineRowContainer'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_container, "field 'magazineRowHeaderContainer'");
    target.magazineRowHeaderContainer = view;
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'");
    target.magazineRowHeaderText = finder.castView(view, R.id.topic_picker_magazine_row_header_text, "field 'magazineRowHeaderText'");
    view = finder.findRequiredView(source, R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.topic_picker_magazine_row_scrollview, "field 'scrollView'");
    // getDimensionPixelSize rounds the dimension to whole pixels. For example, 8dp at density 1.5
    // gives 12 pixels.
    Resources res = finder.getContext(source).getResources();
    target.gap = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_gap);
    target.sidePadding = res.getDimensionPixelSize(R.dimen.topic_picker_magazine_side_padding);
  }

  /**
   * Only the view references are cleared here; gap and sidePadding keep their pixel values.
   */
  @Override public void unbind(T target) {
    target.contentContainer = null;
    target.loadingIndicator = null;
    target.magazineRowContainer = null;
    target.magazineRowHeaderContainer = null;
    target.magazineRowHeaderText = null;
    target.scrollView = null;
  }
}

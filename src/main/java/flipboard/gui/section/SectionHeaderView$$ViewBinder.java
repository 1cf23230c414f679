/*
 * Looks up the header's required bottom_line view on bind and stores it in bottomLineView; unbind
 * sets that field back to null.
 */
package flipboard.gui.section;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the header's bottom line.
 */
public class SectionHeaderView$$ViewBinder<T extends SectionHeaderView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name labels the error ButterKnife raises when the layout lacks this view.
    view = finder.findRequiredView(source, R.id.bottom_line, "field 'bottomLineView'");
    target.bottomLineView = view;
  }

  @Override public void unbind(T target) {
    target.bottomLineView = null;
  }
}

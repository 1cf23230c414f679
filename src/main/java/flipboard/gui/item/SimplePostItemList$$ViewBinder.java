/*
 * Binds a SimplePostItemList: it looks up the required toolbar view, casts it into the target, and
 * reads the row height and the action-bar height as whole-pixel sizes. unbind clears only the
 * toolbar; the two int heights stay set.
 */
package flipboard.gui.item;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the list's toolbar and the row and toolbar heights in whole pixels.
 */
public class SimplePostItemList$$ViewBinder<T extends SimplePostItemList> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.simple_post_item_toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.simple_post_item_toolbar, "field 'toolbar'");
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize rounds to whole pixels and never returns 0 for a non-zero dimension.
    target.itemHeight = res.getDimensionPixelSize(R.dimen.section_simple_post_item_height);
    target.toolBarHeight = res.getDimensionPixelSize(R.dimen.action_bar_height);
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}

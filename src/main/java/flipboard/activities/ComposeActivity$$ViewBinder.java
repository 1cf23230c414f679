/*
 * Looks up the compose screen's toolbar, casts it to the field's type and stores it on the target;
 * unbind sets it back to null.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the compose screen's toolbar.
 */
public class ComposeActivity$$ViewBinder<T extends ComposeActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
  }
}

/*
 * Butter Knife binder for ServiceListFragment: bind finds each required view by id and casts it
 * into the target's field, and unbind sets both fields back to null.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the service list's toolbar and list.
 */
public class ServiceListFragment$$ViewBinder<T extends ServiceListFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Fails, naming the field, if the inflated layout lacks this id.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.menu_list_common, "field 'serviceList'");
    target.serviceList = finder.castView(view, R.id.menu_list_common, "field 'serviceList'");
  }

  /**
   * Drops the fragment's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.serviceList = null;
  }
}

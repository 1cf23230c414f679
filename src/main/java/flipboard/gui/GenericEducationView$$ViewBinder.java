/*
 * Fills the education view's five view fields by looking up their ids in the source, and clears
 * them again on unbind. Each lookup goes through ButterKnife's findRequiredView, which fails with
 * the quoted field description if the id is missing. castView then converts the found view to the
 * field's type.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the education module's views; subclasses are bound through this binder.
 */
public class GenericEducationView$$ViewBinder<T extends GenericEducationView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.edu_module_background, "field 'backgroundImageView'");
    target.backgroundImageView = finder.castView(view, R.id.edu_module_background, "field 'backgroundImageView'");
    view = finder.findRequiredView(source, R.id.edu_module_header_icon, "field 'headerIconView'");
    target.headerIconView = finder.castView(view, R.id.edu_module_header_icon, "field 'headerIconView'");
    view = finder.findRequiredView(source, R.id.edu_module_title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.edu_module_title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_body, "field 'bodyTextView'");
    target.bodyTextView = finder.castView(view, R.id.edu_module_body, "field 'bodyTextView'");
    view = finder.findRequiredView(source, R.id.edu_module_button, "field 'buttonView'");
    target.buttonView = finder.castView(view, R.id.edu_module_button, "field 'buttonView'");
  }

  /**
   * Clears the references so the target no longer keeps the views after they go away.
   */
  @Override public void unbind(T target) {
    target.backgroundImageView = null;
    target.headerIconView = null;
    target.titleTextView = null;
    target.bodyTextView = null;
    target.buttonView = null;
  }
}

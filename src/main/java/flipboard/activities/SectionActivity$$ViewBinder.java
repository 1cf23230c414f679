/*
 * Fills three view fields of a SectionActivity from its layout and clears them again. bind must
 * run after the views exist, and unbind must run before the activity lets go of them.
 */
package flipboard.activities;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the first-launch bottom bar of the section screen.
 */
public class SectionActivity$$ViewBinder<T extends SectionActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is missing from the source, and the error names the
    // field.
    view = finder.findRequiredView(source, R.id.section_bottom_bar_swipe_hint, "field 'swipeHintView'");
    target.swipeHintView = finder.castView(view, R.id.section_bottom_bar_swipe_hint, "field 'swipeHintView'");
    view = finder.findRequiredView(source, R.id.section_bottom_bar_save_account, "field 'bottomBarCreateAccountView'");
    // The save-account view is kept as a plain View, so it needs no cast.
    target.bottomBarCreateAccountView = view;
    view = finder.findRequiredView(source, R.id.section_bottom_bar_viewflipper, "field 'bottomBarViewFlipper'");
    target.bottomBarViewFlipper = finder.castView(view, R.id.section_bottom_bar_viewflipper, "field 'bottomBarViewFlipper'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields stops the activity from holding on to views after it unbinds.
    target.swipeHintView = null;
    target.bottomBarCreateAccountView = null;
    target.bottomBarViewFlipper = null;
  }
}

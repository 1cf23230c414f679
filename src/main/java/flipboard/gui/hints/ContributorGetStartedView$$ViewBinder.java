package flipboard.gui.hints;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the education message and the get-started tap. The button id is the fixed number the
 * view names, pinned in res/values/public.xml as education_contributor_get_started_button.
 */
public class ContributorGetStartedView$$ViewBinder<T extends ContributorGetStartedView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.education_contributor_message, "field 'message'");
    target.message = finder.castView(view, R.id.education_contributor_message, "field 'message'");
    // The literal id must stay equal to the one pinned in public.xml, or the lookup throws.
    view = finder.findRequiredView(source, 2131886539, "method 'onGetStartedButtonClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGetStartedButtonClick();
        }
      });
  }

  @Override public void unbind(T target) {
    // The click listener stays on the button after unbind.
    target.message = null;
  }
}

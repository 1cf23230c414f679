package flipboard.gui.personal;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the create-account and sign-in taps of the signed-out notifications screen.
 */
public class NotificationsFragment$AccountLoginViewClickHandler$$ViewBinder<T extends NotificationsFragment.AccountLoginViewClickHandler> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the layout has no view with this id, and names the quoted method
    // in that error.
    view = finder.findRequiredView(source, R.id.action_create_account, "method 'onClickCreateAccount'");
    // A debouncing listener drops a tap that comes right after another, so a quick double tap acts
    // only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickCreateAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.action_log_in, "method 'onClickLogin'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onClickLogin();
        }
      });
  }

  /**
   * Nothing to clear: only click listeners are bound, and they stay on their views.
   */
  @Override public void unbind(T target) {
  }
}

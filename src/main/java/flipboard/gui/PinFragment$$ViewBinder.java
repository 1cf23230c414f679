/*
 * Wires the PIN screen's views to its fragment: the input field is looked up and cast into the
 * fragment, and the submit view gets a click listener that forwards to verify.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the PIN input and the submit tap, which passes the tapped view on.
 */
public class PinFragment$$ViewBinder<T extends PinFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pin_input, "field 'input'");
    target.input = finder.castView(view, R.id.pin_input, "field 'input'");
    view = finder.findRequiredView(source, R.id.pin_submit, "method 'verify'");
    // ButterKnife's debouncing listener drops a click that comes right after another one, so
    // verify runs once for a quick double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.verify(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    // Only the field is cleared; the click listener set in bind stays on the view.
    target.input = null;
  }
}

/*
 * Looks up the gift picker's views by id and stores them in its fields; only the grid is cast to a
 * specific type. It then attaches the send action to the bottom bar and reads the bar's height
 * from resources. Unbinding clears the view fields but keeps the height, a primitive that holds no
 * view.
 */
package flipboard.gui;

import android.content.res.Resources;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import flipboard.app.R;

/**
 * Binds the gift picker's views, the send tap on the bottom bar and the bar height in whole
 * pixels.
 */
public class GiftPickerView$$ViewBinder<T extends GiftPickerView> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gift_title, "field 'titleTextView'");
    target.titleTextView = view;
    view = finder.findRequiredView(source, R.id.gift_description, "field 'descriptionTextView'");
    target.descriptionTextView = view;
    view = finder.findRequiredView(source, R.id.gift_grid, "field 'gridView'");
    target.gridView = finder.castView(view, R.id.gift_grid, "field 'gridView'");
    view = finder.findRequiredView(source, R.id.gift_ribbon, "field 'ribbonView'");
    target.ribbonView = view;
    // The bottom bar is both stored in a field and made the send button; the description names
    // both uses for ButterKnife's error message.
    view = finder.findRequiredView(source, R.id.gift_bottom_bar, "field 'bottomBar' and method 'sendGift'");
    target.bottomBar = view;
    // ButterKnife's debouncing listener drops taps that come in quick succession, so a double tap
    // calls sendGift only once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.sendGift();
        }
      });
    Resources res = finder.getContext(source).getResources();
    // getDimensionPixelSize turns the dimension into whole pixels, so layout math gets an int
    // rather than a fractional size.
    target.bottomBarHeight = res.getDimensionPixelSize(R.dimen.topic_picker_bottom_bar_height);
  }

  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.descriptionTextView = null;
    target.gridView = null;
    target.ribbonView = null;
    target.bottomBar = null;
  }
}

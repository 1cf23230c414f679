/*
 * Looks up the wall's logo view by id, casts it, and stores it in the target; unbind clears that
 * one field again.
 */
package flipboard.gui;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

/**
 * Binds the partner logo of the metering wall.
 */
public class RoadBlock$$ViewBinder<T extends RoadBlock> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.road_block_logo, "field 'serviceLogo'");
    target.serviceLogo = finder.castView(view, R.id.road_block_logo, "field 'serviceLogo'");
  }

  @Override public void unbind(T target) {
    target.serviceLogo = null;
  }
}

/*
 * Binds an end card holder to its inflated view: moreTextView gets the magazine_tile_more view,
 * and view_all_button gets a listener that calls onClickViewAll. unbind clears only moreTextView.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder<T extends ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.magazine_tile_more, "field 'moreTextView'");
    target.moreTextView = finder.castView(view, R.id.magazine_tile_more, "field 'moreTextView'");
    // The button is looked up but kept in no field; only its listener holds a reference to the
    // target.
    view = finder.findRequiredView(source, R.id.view_all_button, "method 'onClickViewAll'");
    view.setOnClickListener(
      new ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder$1(this, target));
  }

  @Override public void unbind(T target) {
    target.moreTextView = null;
  }
}

/*
 * Fills the four view fields of a ProfileMagazineCarousel from its inflated layout and clears them
 * again. bind looks up each required id on the source and, for typed fields, casts the found view;
 * unbind sets all four fields back to null.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ProfileMagazineCarousel$$ViewBinder<T extends ProfileMagazineCarousel> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.magazine_background_container, "field 'backgroundContainer'");
    target.backgroundContainer = view;
    view = finder.findRequiredView(source, R.id.magazine_background_pager, "field 'magazineCoverPager'");
    // castView checks the found view against the field's type, and the quoted string names the
    // field in the error ButterKnife raises when an id is missing or has the wrong type.
    target.magazineCoverPager = finder.castView(view, R.id.magazine_background_pager, "field 'magazineCoverPager'");
    view = finder.findRequiredView(source, R.id.magazine_carousel, "field 'magazineCarouselView'");
    target.magazineCarouselView = finder.castView(view, R.id.magazine_carousel, "field 'magazineCarouselView'");
    view = finder.findRequiredView(source, R.id.empty_state_text, "field 'emptyStateTextView'");
    target.emptyStateTextView = finder.castView(view, R.id.empty_state_text, "field 'emptyStateTextView'");
  }

  @Override public void unbind(T target) {
    target.backgroundContainer = null;
    target.magazineCoverPager = null;
    target.magazineCarouselView = null;
    target.emptyStateTextView = null;
  }
}

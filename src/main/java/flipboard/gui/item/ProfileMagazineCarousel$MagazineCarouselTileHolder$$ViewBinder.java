/*
 * Binds a magazine tile holder's title and description views to the title and sub_title ids of the
 * inflated tile, casting each to TextView, and clears both again on unbind.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.ButterKnife;

import flipboard.app.R;

public class ProfileMagazineCarousel$MagazineCarouselTileHolder$$ViewBinder<T extends ProfileMagazineCarousel.MagazineCarouselTileHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'titleTextView'");
    target.titleTextView = finder.castView(view, R.id.title, "field 'titleTextView'");
    view = finder.findRequiredView(source, R.id.sub_title, "field 'descriptionTextView'");
    target.descriptionTextView = finder.castView(view, R.id.sub_title, "field 'descriptionTextView'");
  }

  /**
   * Only the two view fields are cleared; the holder's item stays as it is.
   */
  @Override public void unbind(T target) {
    target.titleTextView = null;
    target.descriptionTextView = null;
  }
}

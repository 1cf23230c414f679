/*
 * Keeps the binder that created it and the holder it serves; as a DebouncingOnClickListener it
 * drops clicks that arrive in quick succession after the first one.
 */
package flipboard.gui.item;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

// Forwards clicks on the view-all button to the end card holder.
final class ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder$1 extends DebouncingOnClickListener {
    final ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder binder;
    final ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder holder;

    ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder$1(ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder$$ViewBinder binder, ProfileMagazineCarousel.MagazineCarouselTileEndCardHolder holder) {
        super();
        this.binder = binder;
        this.holder = holder;
    }

    /**
     * Runs the holder's view-all action, which opens the section's magazine list.
     */
    @Override
    public final void doClick(View view) {
        this.holder.onClickViewAll();
    }
}

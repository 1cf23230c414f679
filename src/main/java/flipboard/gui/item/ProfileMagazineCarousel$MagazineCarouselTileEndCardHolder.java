package flipboard.gui.item;

import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.app.R;
import flipboard.util.AccountFlowLauncher;

// Holds the end card with the "view all" button.
class ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder {
        @Bind(R.id.magazine_tile_more)
        TextView moreTextView;

        final ProfileMagazineCarousel carousel;

        /**
         * The views must be bound in the constructor, before getView sets moreTextView.
         */
        ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder(ProfileMagazineCarousel carousel, View view) {
            this.carousel = carousel;
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.view_all_button)
        void onClickViewAll() {
            // This uses the section last given to bindItem, which may be null if binding never
            // happened.
            AccountFlowLauncher.openMagazines(carousel.getContext(), carousel.section, "profile");
        }
    }

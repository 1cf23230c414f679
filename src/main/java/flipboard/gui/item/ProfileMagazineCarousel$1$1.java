package flipboard.gui.item;

import flipboard.gui.ImagePagerAdapter;
import flipboard.model.FeedItem;
import flipboard.model.Image;

import java.util.List;

// Supplies the cover image of each magazine to the background pager.
final class ProfileMagazineCarousel$1$1 extends ImagePagerAdapter {
        final ProfileMagazineCarousel$1 callback;

        /**
         * The list is the same capped sublist given to the carousel, so pager pages line up with
         * the carousel tiles.
         */
        ProfileMagazineCarousel$1$1(ProfileMagazineCarousel$1 profileMagazineCarousel$1, List list) {
            super(list);
            callback = profileMagazineCarousel$1;
        }

        @Override
        public final Image getImage(Object item) {
            return ((FeedItem) item).getImage();
        }
    }

package flipboard.gui.item;

import android.content.res.Resources;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.FadeTransformer;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;

import java.util.List;

final class ProfileMagazineCarousel$1 implements rx.functions.Action1 {
    final ProfileMagazineCarousel carousel;
    final FeedItem item;
    final Section section;

    ProfileMagazineCarousel$1(ProfileMagazineCarousel carousel, FeedItem item, Section section) {
        this.carousel = carousel;
        this.item = item;
        this.section = section;
    }

    @Override
    public final void call(Object object) {
        List<SidebarGroup> groups = (List<SidebarGroup>) object;
        SidebarGroup feedGroup = null;

        // Sidebar groups take priority. The bound item's groups are only a fallback when the
        // observable delivered an empty list.
        if (!groups.isEmpty()) {
            feedGroup = groups.get(0);
        } else if (item != null) {
            if (item.groups != null && !item.groups.isEmpty()) {
                feedGroup = item.groups.get(0);
            }
        }

        // A private profile always shows the private message, even when magazines exist.
        boolean isPrivate = section.getBooleanMeta("privateProfile");

        if (!isPrivate && feedGroup != null && feedGroup.items != null && !feedGroup.items.isEmpty()) {
            carousel.backgroundContainer.setVisibility(View.VISIBLE);
            carousel.magazineCarouselView.setVisibility(View.VISIBLE);
            carousel.emptyStateTextView.setVisibility(View.GONE);

            carousel.itemCount = feedGroup.items.size();
            // At most five tiles are shown: four magazines plus the end card at index 4. The
            // sublist is a view that is backed by feedGroup.items.
            List<FeedItem> carouselItems = feedGroup.items.subList(0, Math.min(5, carousel.itemCount));
            carousel.magazineCarouselView.setItems(carouselItems);
            // The cover pager scrolls with the carousel.
            carousel.magazineCarouselView.setSyncedViewPager(carousel.magazineCoverPager);

            carousel.magazineCoverPager.setTransformer(false, new FadeTransformer());
            carousel.magazineCoverPager.setAdapter(new ProfileMagazineCarousel$1$1(this, carouselItems));
        } else {
            carousel.backgroundContainer.setVisibility(View.GONE);
            carousel.magazineCarouselView.setVisibility(View.GONE);
            carousel.emptyStateTextView.setVisibility(View.VISIBLE);

            // "User" is used as the name when the profile link has no non-blank title.
            String userDisplayName = "User";
            FeedSectionLink sectionLink = section.getSectionMeta().profileSectionLink;
            if (sectionLink != null && !ToolboxUtils.isBlank(sectionLink.title)) {
                userDisplayName = sectionLink.title;
            }

            if (isPrivate) {
                carousel.emptyStateTextView.setText(carousel.getResources().getString(R.string.profile_view_user_has_private_profile));
            } else {
                Resources resources = carousel.getResources();
                String emptyMessageFormat = resources.getString(R.string.profile_view_user_has_no_magazines_message_format);
                carousel.emptyStateTextView.setText(Format.format(emptyMessageFormat, userDisplayName));
            }
        }
    }
}

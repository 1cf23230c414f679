/*
 * Builds one flippable page for a group of feed items. getPageForGroup creates a GroupPageView and
 * marks its page kind from the group type. For each item it then picks a template area, obtains a
 * view, wires listeners and flip buttons, and adds the view. Most views come from createItemView,
 * which dispatches on the item's own predicates and, for activity and native-ad wrappers, calls
 * itself on the referred item. getPageForGroup separately sets page-level flags such as fullBleed,
 * albumPage and hideHeader from the item type, so both methods repeat the same full-bleed test.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.analytics.UsageReporter;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.GiftCover;
import flipboard.gui.item.EducationModuleView;
import flipboard.gui.item.HomeFeedCoverItem;
import flipboard.gui.item.ListItemView;
import flipboard.gui.item.PageboxPaginatedCarousel;
import flipboard.gui.item.PostItemEnumeratedView;
import flipboard.gui.item.ProfileMagazineCarousel;
import flipboard.gui.item.VideoAdItemView;
import flipboard.gui.section.cover.SectionCover;
import flipboard.gui.section.item.ActivityItemView;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.gui.section.item.AudioView;
import flipboard.gui.section.item.ImageItemViewPhone;
import flipboard.gui.section.item.ImageItemViewTablet;
import flipboard.gui.section.item.NativeAdItemView;
import flipboard.gui.section.item.PostItemLayout;
import flipboard.gui.section.item.PostItemView;
import flipboard.gui.section.item.SectionLinkItemView;
import flipboard.gui.section.item.StatusItemView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate.Area;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ColorParser;

import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

final public class SectionPageFactory {

    /**
     * Items and template areas are paired by index, so the area list for the current orientation
     * needs at least as many entries as group.items, or List.get throws. The page is returned even
     * when some items produced no view.
     */
    public static GroupPageView getPageForGroup(FlipboardActivity activity, Section section, Group group,
            AtomicInteger itemDisplayedCounter, View.OnClickListener onClickListener,
            View.OnLongClickListener onLongClickListener, String referringPartnerId) {
        // Guards that this view building runs on the main thread.
        FlipboardManager.checkMainThread("SectionViewAdapter.getPageForGroup");
        GroupPageView groupPageView = new GroupPageView(activity, group, section, referringPartnerId);
        groupPageView.setItemDisplayedCounter(itemDisplayedCounter);
        // Only image pages on tablets ask for a background here; every other page kind passes
        // false to applyBackground.
        boolean hasBackground = false;
        if (group.isType("image")) {
            groupPageView.setIsImagePage(true);
            hasBackground = FlipboardApplication.instance.isTablet;
        } else if (group.isType("video")) {
            groupPageView.setIsVideoPage(true);
        } else if (group.isType("section")) {
            groupPageView.setIsSectionTilePage(true);
        } else if (group.isType("audio")) {
            groupPageView.setIsAudioPage(true);
        }

        // The result becomes each item's inverted flag, which createItemView turns into the white
        // rather than the grey item background selector.
        boolean addPageHeader = groupPageView.applyBackground(hasBackground);
        // Orientation is read once per page and selects both the area list and the portrait or
        // landscape full-bleed flag.
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        final int len = group.items.size();
        for (int i = 0; i < len; i++) {
            FeedItem item = group.items.get(i);
            String type = item.type;
            // Items whose lowercased type is not in ungroupedItemTypes are reported (saved
            // exception in debug builds, usage event otherwise); later branches compare the
            // original, case-sensitive type.
            if (type == null || !(SectionFragment.ungroupedItemTypes.contains(type.toLowerCase()))) {
                if (FlipboardManager.instance.debugBuild) {
                    ExceptionHandler.saveException(new IllegalStateException("Unknown item in group"), new ItemDescriptionSupplier(item));
                } else {
                    UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "unknown_item_in_group");
                }
                SectionFragment.templateLog.warning("Not sure what kind of item %s is!", item);
                // With no referring items the item itself is kept; otherwise its first referrer
                // replaces it. In both cases type becomes "status", which only affects the
                // branches below, because createItemView dispatches on the item's own predicates.
                if (item.referredByItems == null || item.referredByItems.size() <= 0) {
                    type = "status";
                    SectionFragment.templateLog.info("no referred by item: skipping");
                } else {
                    item = item.referredByItems.get(0);
                    type = "status";
                }
            }
            Area area = group.template.getAreas(isPortrait).get(i);
            boolean fullBleed = isPortrait ?
                    area.fullBleedPortrait :
                    area.fullBleedLandscape;
            boolean isCoverStory = group.coverStory != null;
            boolean isPersonal = section.isPersonal() && FlipboardApplication.instance.isCompactLayout();
            // Full bleed needs the area to allow it in this orientation, no cover story on the
            // group, not a personal section in compact layout, and full bleed enabled for the
            // section; for example, a full-bleed portrait area in a group with a coverStory yields
            // false.
            boolean canShowFullBleedItem = fullBleed && !isCoverStory && !isPersonal && !section.isFullBleedDisabled();
            // Empty strings count as missing; a post with neither excerpt nor title but with an
            // image is handled as an image item here and in createItemView.
            boolean hasExcerpt = item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0;
            boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;
            LayoutInflater inflater = LayoutInflater.from(activity);
            ViewGroup itemView;
            // Pagebox views are built from the sidebar group's render hints instead of by
            // createItemView, and they skip the type-based page checks below; an unrecognised hint
            // type leaves itemView null.
            if (type.equals("pagebox")) { //$NON-NLS-1$
                SidebarGroup.RenderHints pageboxHints = group.sidebarGroup.getPageboxHints();
                boolean personal = FlipboardApplication.instance.isCompactLayout();
                switch (pageboxHints.type) {
                    case "pageboxCreateAccount":
                    case "pageboxAddService":
                    case "pageboxFindFriends":
                    case "pageboxCompleteProfile":
                        itemView = new EducationModuleView(activity);
                        break;

                    case "recommendedMagmakers":
                    case "recommendedTopics":
                    case "pageboxSuggestedFollows":
                        itemView = (ViewGroup) View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null);
                        break;

                    case "pageboxGrid":
                        itemView = (ViewGroup) View.inflate(activity, R.layout.item_pagebox_grid, null);
                        break;

                    case "pageboxList":
                        // The list pagebox uses the suggested-follow layout in compact layout and
                        // the list layout otherwise, and sets page full bleed to match, so it can
                        // also clear a value an earlier item set.
                        if (personal) {
                            itemView = (ViewGroup) View.inflate(activity, R.layout.suggested_follow_pagebox_flipping, null);
                        } else {
                            itemView = (ViewGroup) View.inflate(activity, R.layout.item_pagebox_list, null);
                        }
                        groupPageView.fullBleed = personal;
                        break;

                    case "pageboxCarousel":
                        // The carousel always makes the page full bleed and is given the section
                        // with a null item.
                        PageboxPaginatedCarousel carousel = (PageboxPaginatedCarousel) View.inflate(activity, R.layout.item_pagebox_paginated_carousel, null);
                        groupPageView.fullBleed = true;
                        carousel.setItem(section, null);
                        itemView = carousel;
                        break;

                    default:
                        itemView = null;
                }
            } else {
                // itemIndex is the item's position across the section (group start plus offset);
                // enumerated posts display it as their number.
                int itemIndex = group.startIndex + i;
                int numberOfItems = group.template.getNumberOfItems();
                // A new placement is made for each item because createItemView may set
                // suppressFullBleed on it when it recurses into a wrapped item.
                ItemPlacement placement = new ItemPlacement();
                placement.area = area;
                placement.inverted = addPageHeader;
                placement.suppressFullBleed = isCoverStory;
                placement.itemIndex = itemIndex;
                placement.numberOfItems = numberOfItems;
                placement.positionInGroup = i;
                itemView = createItemView(inflater, groupPageView, section, group, item, placement, onClickListener, onLongClickListener);
                boolean personal = FlipboardApplication.instance.isCompactLayout();
                // These branches set page-level flags and mirror the tests createItemView uses to
                // choose the view. groupPageView.fullBleed is shared by all items on the page, so
                // a later item can overwrite what an earlier one set.
                if (type.equals("image")
                        || (type.equals("post") && !hasExcerpt && !hasTitle && item.getImage() != null)
                        || type.equals("video")) {
                    if (!FlipboardApplication.instance.isTablet
                            && ImageItemViewPhone.canShowFullBleed(item, area.getWidth(isPortrait), area.getHeight(isPortrait))
                            && canShowFullBleedItem) {
                        groupPageView.fullBleed = true;
                    }
                } else if (type.equals("post") || type.equals("promotedAction")) {
                    // The gallery test here counts template areas, where createItemView uses
                    // getNumberOfItems(); a post with 12 or more images alone in a one-area
                    // template never makes the page full bleed.
                    if (!section.descriptor.enumerated &&
                            (!(item.getImageCount() >= 12 && group.template.areas.size() == 1) &&
                                    canShowFullBleedItem &&
                                    item.canShowFullBleedImage(area.getWidth(isPortrait), area.getHeight(isPortrait)))) {
                        groupPageView.fullBleed = true;
                    }
                } else if (item.isAlbum()) {
                    // The page becomes an album page only when this album has child items and is
                    // the group's single item.
                    if (item.items != null &&
                            !item.items.isEmpty() &&
                            i == 0 &&
                            group.items.size() == 1) {
                        groupPageView.albumPage = true;
                    }
                } else if (type.equals("audio")) {
                    if (!FlipboardApplication.instance.isTablet && canShowFullBleedItem) {
                        groupPageView.fullBleed = true;
                    }
                } else if (type.equals("section")) {
                    // Assigned in both cases, so a section item can also turn page full bleed off.
                    groupPageView.fullBleed = personal && canShowFullBleedItem;
                } else if (type.equals("sectionCover")) {
                    // The tab root screen style hides the page header; the background is then
                    // enabled and the layout refreshed once the flags are set.
                    if (FlipboardManager.getRootScreenStyle() == flipboard.service.FlipboardManager$RootScreenStyle.TAB) {
                        groupPageView.hideHeader = true;
                    }
                    groupPageView.applyBackground(true);
                    groupPageView.fullBleed = canShowFullBleedItem;
                    groupPageView.updateLayout();
                } else if (type.equals("gift")) {
                    // Gift items set both giftPage and giftLayout before the layout is refreshed.
                    groupPageView.applyBackground(true);
                    groupPageView.fullBleed = canShowFullBleedItem;
                    groupPageView.giftPage = true;
                    groupPageView.giftLayout = true;
                    groupPageView.updateLayout();
                } else if (item.isProfileMagazineCarousel()) {
                    // Forces a headerless, non-full-bleed page without background, replacing
                    // whatever earlier items set.
                    groupPageView.hideHeader = true;
                    groupPageView.fullBleed = false;
                    groupPageView.applyBackground(false);
                    groupPageView.updateLayout();
                } else if (item.isPromotedVideo() && group.template.getNumberOfItems() == 1) {
                    // Only a promoted video that is alone on its template colours the header,
                    // parsed from the item's backgroundColor.
                    groupPageView.setHeaderBackground(ColorParser.parseColor(item.backgroundColor));
                }
            }
            if (itemView != null) {
                // A flagged item's built view is replaced by the flagged_item layout, and the
                // listeners and flip buttons below apply to that replacement.
                if (section.isItemFlagged(item)) {
                    itemView = (ViewGroup) inflater.inflate(R.layout.flagged_item, groupPageView, false);
                }
                itemView.setOnClickListener(onClickListener);
                itemView.setOnLongClickListener(onLongClickListener);
                // Home feed cover pages get no flip buttons. Otherwise each of the three button
                // ids is looked up; any button found is made invisible, keeping its space, when
                // flipping is disabled, or else given a listener that reads this item view's tag
                // on click.
                if (!group.homeFeedCover) {
                    View flipButton;
                    final int[] flipViewIds = new int[]{
                            R.id.flip_button,
                            R.id.flip_it_button,
                            R.id.item_action_bar_flip_button
                    };
                    for (int flipViewId : flipViewIds) {
                        flipButton = itemView.findViewById(flipViewId);
                        if (flipButton != null) {
                            if (FlipboardManager.isFlippingDisabled()) {
                                flipButton.setVisibility(View.INVISIBLE);
                            } else {
                                flipButton.setOnClickListener(new FlipButtonClickListener(itemView, activity, section));
                            }
                        }
                    }
                }
                // Views are added in the order of group.items.
                groupPageView.addItemView(itemView);
            } else if (FlipboardManager.instance.debugBuild) {
                ExceptionHandler.saveException(new IllegalStateException("SectionFragment.getPageForGroup: itemView == null"),
                        new ItemDescriptionSupplier(item));
            }
        }

        return groupPageView;
    }

    /**
     * Branch order matters where item predicates overlap: the first match wins, starting with home
     * feed cover groups and then status items. Returns null when no branch matches, when an album
     * has no children, or when a wrapper's child view is null.
     */
    private static ViewGroup createItemView(LayoutInflater inflater, ViewGroup parent, Section section,
            Group group, FeedItem item, ItemPlacement placement,
            View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        boolean isPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        boolean fullBleed = isPortrait ?
                placement.area.fullBleedPortrait :
                placement.area.fullBleedLandscape;
        boolean isPersonal = section.isPersonal() && FlipboardApplication.instance.isCompactLayout();
        // Same full-bleed test as in getPageForGroup, except the cover-story term arrives as
        // placement.suppressFullBleed, which wrapper items force to true for their child.
        boolean canShowFullBleedItem = fullBleed && !placement.suppressFullBleed && !isPersonal && !section.isFullBleedDisabled();
        boolean hasExcerpt = item.getStrippedExcerptText() != null && item.getStrippedExcerptText().length() > 0;
        boolean hasTitle = item.getTitle() != null && item.getTitle().length() > 0;
        ViewGroup itemView = null;

        float width = placement.area.getWidth(isPortrait);
        float height = placement.area.getHeight(isPortrait);
        // Area width and height are scaled by the screen size to give the area's pixel shape.
        float pixelWidth = width * ViewUtils.getScreenWidth();
        float pixelHeight = height * ViewUtils.getScreenHeight();
        float areaAspect = pixelWidth / pixelHeight;
        // For a full-width area of 0.4 height on a 1080 by 1920 screen, 1080 / 768 is about 1.41,
        // which is above 1.25, so audio and section-link items pick their landscape layouts.
        boolean widescreen = areaAspect > 1.25;

        if (group.homeFeedCover) {
            // The first item of a home feed cover group gets the full-bleed cover view. The rest
            // use the post layout: stacked, or image-top with item_space spacing, chosen by
            // template name; any other name keeps the layout's default.
            if (placement.positionInGroup == 0) {
                HomeFeedCoverItem coverItemView = new HomeFeedCoverItem(inflater.getContext());
                coverItemView.fullBleed = true;
                coverItemView.homeFeedCover = true;
                itemView = coverItemView;
                coverItemView.setItem(section, item);
            } else {
                itemView = (PostItemView) inflater.inflate(R.layout.item_post, parent, false);
                PostItemLayout itemLayout = ((PostItemView) itemView).getItemLayout();
                String pageName = group.template.name;
                if ("Home Feed Cover Stacked".equals(pageName)) {
                    itemLayout.useStackedLayout();
                } else if ("Home Feed Cover Side By Side".equals(pageName)) {
                    itemLayout.setLayout(PostItemView.Layout.IMAGE_TOP);
                    final Context context = inflater.getContext();
                    int margin = context.getResources().getDimensionPixelSize(R.dimen.item_space);
                    itemLayout.setSpacing(margin, margin, margin);
                }
                itemView.setTag(item);
            }
        } else if (item.isStatus()) {
            itemView = (StatusItemView) inflater.inflate(R.layout.item_status, parent, false);
        } else if (item.isImage() || item.isPost() && !hasExcerpt && !hasTitle && item.getImage() != null || item.isVideo()) {
            if (FlipboardApplication.instance.isTablet) {
                ImageItemViewTablet imageItemViewTablet = (ImageItemViewTablet) inflater.inflate(R.layout.item_image_tablet, parent, false);
                itemView = imageItemViewTablet;
                // The attribution child carries the item as its tag and is dereferenced directly,
                // so both image layouts are expected to contain it.
                imageItemViewTablet.findViewById(R.id.attribution).setTag(item);
            } else {
                ImageItemViewPhone imageItemViewPhone = (ImageItemViewPhone) inflater.inflate(R.layout.item_image_phone, parent, false);
                itemView = imageItemViewPhone;
                imageItemViewPhone.findViewById(R.id.attribution).setTag(item);
                // Only the phone view takes the inverted flag and a full-bleed decision, which
                // needs both the image to fit the area and the shared full-bleed test.
                imageItemViewPhone.setInverted(placement.inverted);
                imageItemViewPhone.setIsFullBleed(
                        ImageItemViewPhone.canShowFullBleed(item, placement.area.getWidth(isPortrait), placement.area.getHeight(isPortrait)) &&
                                canShowFullBleedItem);
            }
        } else if (item.isPost() || item.isType("promotedAction")) { //$NON-NLS-1$
            if (section.descriptor.enumerated) {
                PostItemEnumeratedView postItemEnumeratedView = (PostItemEnumeratedView) inflater.inflate(R.layout.item_post_enumerated, parent, false);
                itemView = postItemEnumeratedView;

                postItemEnumeratedView.setNumber(placement.itemIndex);
                itemView.setTag(item);
            } else {
                PostItemView postItemView = (PostItemView) inflater.inflate(R.layout.item_post, parent, false);
                itemView = postItemView;
                // A gallery is 12 or more images on a one-item template. An attempt needs an area
                // at the top that spans the full width, on a template of one item or three or
                // more; a full-width top area on a two-item template gets false.
                boolean isGallery = item.getImageCount() >= 12 && placement.numberOfItems == 1;
                boolean shouldAttemptFullBleed = placement.area.getY(isPortrait) == 0f &&
                        placement.area.getWidth(isPortrait) == 1f &&
                        (placement.numberOfItems == 1 || placement.numberOfItems >= 3);
                postItemView.setCanFullBleed(shouldAttemptFullBleed);
                // Full bleed is switched on only for non-gallery posts that pass the shared test
                // and whose image fits the area; otherwise the view keeps its default.
                if (!isGallery &&
                        canShowFullBleedItem &&
                        item.canShowFullBleedImage(placement.area.getWidth(isPortrait),
                                placement.area.getHeight(isPortrait))) {
                    postItemView.setIsFullBleed(true);
                }
                postItemView.setIsGalleryPost(isGallery);
                itemView.setTag(item);
            }
        } else if (item.isAlbum()) {
            // An album with no child items produces no view.
            if (item.items != null && !item.items.isEmpty()) {
                AlbumItemView albumItemView = (AlbumItemView) inflater.inflate(R.layout.item_album, parent, false);
                itemView = albumItemView;
                albumItemView.findViewById(R.id.attribution).setTag(item);
            }
        } else if (item.isAudio()) {
            final AudioView audioView;
            if (widescreen) {
                audioView = (AudioView) inflater.inflate(R.layout.audio_item_land, parent, false);
                itemView = audioView;
            } else {
                audioView = (AudioView) inflater.inflate(R.layout.audio_item_core, parent, false);
                itemView = audioView;
            }
            audioView.inFeed = true;

            // Top padding of the action bar height for full bleed items in the compact layout
            final int paddingTop = canShowFullBleedItem && FlipboardApplication.instance.isCompactLayout() ? audioView.getResources()
                    .getDimensionPixelSize(R.dimen.action_bar_height) : 0;
            // Padding is set in both cases, so the layout's own left, right and bottom padding is
            // replaced with zero.
            audioView.setPadding(0, paddingTop, 0, 0);
            audioView.setTag(item);
        } else if (item.isType("list")) { //$NON-NLS-1$
            itemView = (ListItemView) inflater.inflate(R.layout.item_list_tablet, parent, false);
        } else if (item.isSection()) {
            final SectionLinkItemView sectionLinkItemView;
            if (widescreen) {
                sectionLinkItemView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_land, parent, false);
                itemView = sectionLinkItemView;
            } else {
                sectionLinkItemView = (SectionLinkItemView) inflater.inflate(R.layout.section_link_item_core, parent, false);
                itemView = sectionLinkItemView;
            }
            sectionLinkItemView.setIsFullBleed(canShowFullBleedItem);
            itemView.setTag(item);
        } else if (item.isSectionCover()) {
            itemView = (SectionCover)inflater.inflate(R.layout.section_cover, parent, false);
            itemView.setTag(item);
        } else if (item.isGift()) {
            itemView = new GiftCover(inflater.getContext());
        } else if (item.isProfileMagazineCarousel()) {
            itemView = (ProfileMagazineCarousel) inflater.inflate(R.layout.profile_magazine_carousel, parent, false);
        } else if (item.isType("synthetic-action-refresh")) {  //$NON-NLS-1$
            itemView = (ViewGroup) inflater.inflate(R.layout.back_to_top_page, parent, false);
        } else if (item.isActivityItem()) {
            ActivityItemView activityView = (ActivityItemView) inflater.inflate(R.layout.item_activity, parent, false);
            // The child is built from the referred item with the wrapper as parent and full bleed
            // suppressed; this also changes the caller's placement object. A null child drops the
            // whole wrapper, and both wrapper and child are tagged with the referred item, not the
            // activity item.
            placement.suppressFullBleed = true;
            ViewGroup activityItemView = createItemView(inflater, activityView, section, group, item.refersTo, placement, onClickListener, onLongClickListener);

            if (activityItemView != null) {
                activityView.setChildView(activityItemView);
                activityView.setTag(item.refersTo);
                activityItemView.setTag(item.refersTo);
            } else {
                activityView = null;
            }

            itemView = activityView;
        } else if (item.isNativeAd()) {
            NativeAdItemView nativeAdItemView = (NativeAdItemView) inflater.inflate(R.layout.item_native_ad, parent, false);
            // Wrapped like activity items, but the child also gets the long-click listener
            // directly; click listener and tags depend on refersTo.facebookNativeAd as the
            // existing comment says.
            placement.suppressFullBleed = true;
            ViewGroup childItemView = createItemView(inflater, nativeAdItemView, section, group, item.refersTo, placement, onClickListener, onLongClickListener);
            if (childItemView != null) {
                childItemView.setOnLongClickListener(onLongClickListener);
                // Facebook native ads get neither the click listener nor the item tag
                if (item.refersTo.facebookNativeAd == null) {
                    childItemView.setOnClickListener(onClickListener);
                    childItemView.setTag(item.refersTo);
                    nativeAdItemView.setTag(item.refersTo);
                }
                nativeAdItemView.setChildView(childItemView);
            } else {
                nativeAdItemView = null;
            }
            itemView = nativeAdItemView;
        } else if (item.isRateMe()) {
            itemView = (ViewGroup) inflater.inflate(R.layout.item_rate_me, parent, false);
        } else if (item.isPromotedVideo()) {
            VideoAdItemView videoAdItemView = (VideoAdItemView) inflater.inflate(R.layout.item_video_ad, parent, false);
            itemView = videoAdItemView;
            // Blending is used when the template holds more than one item.
            if (placement.numberOfItems > 1) {
                videoAdItemView.setBlend(true);
            }
        }
        // Every non-null view, including children built for wrappers, gets a selector background
        // that replaces the inflated layout's own: white when the page background flag was set,
        // grey otherwise.
        if (itemView != null) {
            if (placement.inverted) {
                itemView.setBackgroundResource(R.drawable.rich_item_white_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.rich_item_grey_selector);
            }
        }
        return itemView;
    }
}

/*
 * Displays a profile's magazines. bindItem subscribes to the section's sidebar groups, and
 * MagazinesLoadedAction takes the first group from that result, or else from the item, then either
 * fills the carousel and a cover pager linked to it or shows an empty-state message. The carousel
 * pulls its tiles back through getViewType and getView: positions 0 to 3 become magazine tiles,
 * and a fifth becomes an end card counting the rest. Measuring and layout handle only the visible
 * state, either background and carousel together or the empty text alone. The tile holders handle
 * clicks, opening one magazine or the full magazine list.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.CarouselItemFactory;
import flipboard.gui.CarouselView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.FadeTransformer;
import flipboard.gui.ImagePagerAdapter;
import flipboard.gui.SyncedViewPager;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.SidebarGroup;
import flipboard.service.Section;
import flipboard.toolbox.Format;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.ViewUtils;
import flipboard.util.AccountFlowLauncher;

import java.util.List;

/**
 * Shows a profile's magazines as a carousel over a pager of their covers, or a message when there are none to show.
 */
public class ProfileMagazineCarousel extends FLViewGroup implements CarouselItemFactory, FeedItemHolder {
    /**
     * Kept from the last bindItem call with a non-null section; the end card's view-all click
     * opens this section's magazines.
     */
    Section section;
    /**
     * Total magazines in the chosen group, not just the shown ones, so the end card can count the
     * ones left out.
     */
    int itemCount;
    @Bind(R.id.magazine_background_container)
    protected View backgroundContainer;
    @Bind(R.id.magazine_background_pager)
    protected SyncedViewPager magazineCoverPager;
    @Bind(R.id.magazine_carousel)
    protected CarouselView magazineCarouselView;
    @Bind(R.id.empty_state_text)
    protected TextView emptyStateTextView;

    /**
     * Both strings are read in onFinishInflate, and getView uses them for the end card text.
     */
    private String moreMagazinesFormat;
    private String oneMoreMagazineText;

    private FeedItem item;

    // The first four tiles are magazines, the one after them is the "more" end card.
    private static int viewTypeForIndex(int position) {
        if (position < 4) {
            return 0;
        }
        return 1;
    }

    @Override
    final public int getViewType(int position) {
        return viewTypeForIndex(position);
    }

    @Override
    final public View getView(Object object, int position, View convertView, ViewGroup parent) {
        final FeedItem item = (FeedItem) object;
        switch (viewTypeForIndex(position)) {
            // Type 0 lands here, because viewTypeForIndex returns only 0 or 1.
            default:
                MagazineCarouselTileHolder magazineCarouselTileHolder;
                // A recycled tile already carries its holder in its tag; the cast assumes the
                // caller passes back a view of the same type as this position.
                if (convertView != null) {
                    magazineCarouselTileHolder = (MagazineCarouselTileHolder) convertView.getTag();
                } else {
                    convertView = inflate(parent.getContext(), R.layout.magazine_carousel_tile, null);
                    magazineCarouselTileHolder = new MagazineCarouselTileHolder(this, convertView);
                    convertView.setTag(magazineCarouselTileHolder);
                }
                // The holder needs the item for its click handler, so the item is replaced on
                // every reuse.
                magazineCarouselTileHolder.item = item;
                magazineCarouselTileHolder.titleTextView.setText(item.getTitle());
                magazineCarouselTileHolder.descriptionTextView.setText(item.description);
                break;
            case 1:
                MagazineCarouselTileEndCardHolder magazineCarouselTileEndCardHolder;
                if (convertView != null) {
                    magazineCarouselTileEndCardHolder = (MagazineCarouselTileEndCardHolder) convertView.getTag();
                } else {
                    convertView = inflate(parent.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                    magazineCarouselTileEndCardHolder = new MagazineCarouselTileEndCardHolder(this, convertView);
                    convertView.setTag(magazineCarouselTileEndCardHolder);
                }
                // Example: 9 magazines give 5 tiles, four magazines plus this card, and 9 - 4 = 5
                // goes into the n-more format; with exactly 5 magazines the count is 1 and the
                // one-more string is used.
                int remainingItems = this.itemCount - 4;
                String moreText = remainingItems == 1 ? oneMoreMagazineText : Format.format(moreMagazinesFormat, remainingItems);
                magazineCarouselTileEndCardHolder.moreTextView.setText(moreText);
                break;
        }
        return convertView;
    }

    public ProfileMagazineCarousel(Context context) {
        super(context);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileMagazineCarousel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Binding must come first, because the carousel field is null until ButterKnife.bind fills
        // it.
        magazineCarouselView.setViewAdapter(this);
        Resources res = getResources();
        moreMagazinesFormat = res.getString(R.string.n_more_magazines);
        oneMoreMagazineText = res.getString(R.string.one_more_magazine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthUsed = getPaddingLeft() + getPaddingRight();
        int inFull = MeasureSpec.EXACTLY;
        // Each shown child is measured at exactly the parent size minus padding; e.g. a width of
        // 1080 with 24 px padding on each side gives an exact width of 1032.
        int exactlyWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - widthUsed, inFull);

        int heightUsed = getPaddingTop() + getPaddingBottom();
        int exactlyHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - heightUsed, inFull);

        // Only the visible state is measured: background and carousel when the empty text is gone,
        // the empty text otherwise.
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            this.backgroundContainer.measure(exactlyWidth, exactlyHeight);
            this.magazineCarouselView.measure(exactlyWidth, exactlyHeight);
        } else {
            this.emptyStateTextView.measure(exactlyWidth, exactlyHeight);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int layoutWidth = (r - l) - getPaddingRight();
        int paddingTop = getPaddingTop();

        // Background and carousel both start at the same top-left point and overlap each other.
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            layoutChildFromTop(this.backgroundContainer, paddingTop, paddingLeft, layoutWidth, 1);
            layoutChildFromTop(this.magazineCarouselView, paddingTop, paddingLeft, layoutWidth, 1);
        } else {
            layoutChildFromTop(this.emptyStateTextView, paddingTop, paddingLeft, layoutWidth, 1);
        }
    }

    @Override
    public final void bindItem(final Section section, FeedItem item) {
        // A null section is ignored and leaves earlier state untouched.
        if (section != null) {
            this.section = section;
            this.item = item;
            // Each call adds a new subscriber, whose result is applied by MagazinesLoadedAction.
            section.getSidebarGroups().subscribe(new MagazinesLoadedAction(this, item, section));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Holds the carousel, item and section of the bindItem call that created it, so each result is
     * applied with that call's item and section.
     */
    static final class MagazinesLoadedAction implements rx.functions.Action1 {
        final ProfileMagazineCarousel carousel;
        final FeedItem item;
        final Section section;

        MagazinesLoadedAction(ProfileMagazineCarousel carousel, FeedItem item, Section section) {
            this.carousel = carousel;
            this.item = item;
            this.section = section;
        }

        @Override
        public final void call(Object object) {
            // The emitted object is cast to a list of sidebar groups. Its first group is used, and
            // the bound item's own first group serves only as a fallback when that list is empty.
            List<SidebarGroup> groups = (List<SidebarGroup>) object;
            SidebarGroup feedGroup = null;

            if (!groups.isEmpty()) {
                feedGroup = groups.get(0);
            } else if (item != null) {
                if (item.groups != null && !item.groups.isEmpty()) {
                    feedGroup = item.groups.get(0);
                }
            }

            // A private profile shows the empty state whatever magazines exist.
            boolean isPrivate = section.getBooleanMeta("privateProfile");

            if (!isPrivate && feedGroup != null && feedGroup.items != null && !feedGroup.items.isEmpty()) {
                carousel.backgroundContainer.setVisibility(View.VISIBLE);
                carousel.magazineCarouselView.setVisibility(View.VISIBLE);
                carousel.emptyStateTextView.setVisibility(View.GONE);

                carousel.itemCount = feedGroup.items.size();
                // The carousel gets at most five items; e.g. 12 magazines give subList(0, 5) and
                // an itemCount of 12, so the end card shows 12 - 4 = 8 more.
                List<FeedItem> carouselItems = feedGroup.items.subList(0, Math.min(5, carousel.itemCount));
                carousel.magazineCarouselView.setItems(carouselItems);
                carousel.magazineCarouselView.setSyncedViewPager(carousel.magazineCoverPager);

                carousel.magazineCoverPager.setTransformer(false, new FadeTransformer());
                // The pager's adapter gets the same sublist as the carousel, so both hold the same
                // items in the same order.
                carousel.magazineCoverPager.setAdapter(new MagazinesLoadedAction.CoverImageAdapter(this, carouselItems));
            } else {
                carousel.backgroundContainer.setVisibility(View.GONE);
                carousel.magazineCarouselView.setVisibility(View.GONE);
                carousel.emptyStateTextView.setVisibility(View.VISIBLE);

                // The name falls back to "User" when the profile link is missing or its title is
                // blank.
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

        // Supplies the cover image of each magazine to the background pager.
        static final class CoverImageAdapter extends ImagePagerAdapter {
            final MagazinesLoadedAction callback;

            /**
             * The list is the carousel sublist, handed to ImagePagerAdapter as the page source.
             */
            CoverImageAdapter(MagazinesLoadedAction callback, List list) {
                super(list);
                this.callback = callback;
            }

            @Override
            public final Image getImage(Object item) {
                return ((FeedItem) item).getImage();
            }
        }
    }

    // Holds the end card with the "view all" button.
    static class MagazineCarouselTileEndCardHolder {
        @Bind(R.id.magazine_tile_more)
        TextView moreTextView;

        final ProfileMagazineCarousel carousel;

        /**
         * Binding here also attaches the view-all click listener to the card's button.
         */
        MagazineCarouselTileEndCardHolder(ProfileMagazineCarousel carousel, View view) {
            this.carousel = carousel;
            ButterKnife.bind(this, view);
        }

        @OnClick(R.id.view_all_button)
        void onClickViewAll() {
            // carousel.section is the section stored by the last bindItem call with a non-null
            // section.
            AccountFlowLauncher.openMagazines(carousel.getContext(), carousel.section, "profile");
        }
    }

    /**
     * Holder for one magazine tile: it binds the title and description views, registers itself as
     * the click listener for the whole tile, and opens the tile's current item when clicked.
     */
    static class MagazineCarouselTileHolder implements View.OnClickListener {
        FeedItem item;
        @Bind(R.id.title)
        TextView titleTextView;
        @Bind(R.id.sub_title)
        TextView descriptionTextView;

        final ProfileMagazineCarousel carousel;

        MagazineCarouselTileHolder(ProfileMagazineCarousel carousel, View view) {
            this.carousel = carousel;
            ButterKnife.bind(this, view);
            view.setOnClickListener(this);
            // On screens 560 dp wide or narrower, the description is limited to three lines.
            if (ViewUtils.getScreenWidthDp() <= 560) {
                descriptionTextView.setMaxLines(3);
            }
        }

        @Override
        public void onClick(View v) {
            // The carousel's context must be a FlipboardActivity, or the cast fails; item has
            // already been set by getView for the tile being clicked.
            AccountFlowLauncher.openMagazine((FlipboardActivity) carousel.getContext(), item.remoteid, item.title, item.service, item.imageURL, "profile");
        }
    }
}

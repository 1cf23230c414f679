package flipboard.gui.section;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.activities.SectionActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.item.PageboxFeedItemHolder;
import flipboard.gui.section.item.AudioView;
import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager.AudioState;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One flipping page of a section: a header with the section title, and the item views of its
 * Group laid out in the areas of the group's SectionPageTemplate (area coordinates are fractions
 * of the space below the header). A page may instead hold one content view that fills that space
 * (the end page, a full-page ad). Item views are bound to their items by prepareLayout or
 * loadContent; the n-th item view shows the n-th item of the group.
 */
public class GroupPageView extends ViewGroup implements FlipPage {
    public final Group group;
    final Section section;
    final String navFrom;
    public final List<View> itemViews = new ArrayList<>();
    public boolean fullBleed;
    public boolean albumPage;
    public boolean giftPage;
    public boolean giftLayout;
    public boolean hideHeader;
    public boolean isAdPage;
    boolean isImagePage;
    boolean isVideoPage;
    boolean isSectionTilePage;
    boolean isAudioPage;
    boolean inverted;
    private boolean headerVisible = true;
    private boolean coverHeader;
    private boolean secondaryCover;
    private boolean openedFromThirdParty;
    private boolean contentLoaded;
    private boolean shown;
    private int headerBackground;
    private AtomicInteger itemDisplayedCounter;
    private SectionScrubber scrubber;
    private TextView headerView;
    private View contentView;
    private SectionPageItemDividerView dividerView;

    public GroupPageView(Context context, Group group, Section section, String navFrom) {
        super(context);
        this.group = group;
        this.section = section;
        this.navFrom = navFrom;
    }

    @Override
    public View getView() {
        return this;
    }

    public void setItemDisplayedCounter(AtomicInteger counter) {
        itemDisplayedCounter = counter;
    }

    public void setHeaderVisible(boolean visible) {
        headerVisible = visible;
        updateLayout();
    }

    public void setIsImagePage(boolean imagePage) {
        isImagePage = imagePage;
    }

    public void setIsVideoPage(boolean videoPage) {
        isVideoPage = videoPage;
    }

    public void setIsSectionTilePage(boolean sectionTilePage) {
        isSectionTilePage = sectionTilePage;
    }

    public void setIsAudioPage(boolean audioPage) {
        isAudioPage = audioPage;
    }

    public void setIsOpenedFromThirdParty(boolean fromThirdParty) {
        openedFromThirdParty = fromThirdParty;
    }

    public void setScrubber(SectionScrubber scrubber) {
        this.scrubber = scrubber;
        // The scrubber's height is taken off the bottom of the content space, so a new scrubber
        // needs a new layout.
        requestLayout();
    }

    /**
     * Gives the page a dark background when asked (image pages on tablets, covers, gifts) and a
     * light one otherwise. Returns whether the page is dark, which is whether its items draw
     * inverted.
     */
    public boolean applyBackground(boolean hasBackground) {
        inverted = hasBackground;
        setBackgroundColor(hasBackground ? Color.BLACK : Color.WHITE);
        return hasBackground;
    }

    public void setHeaderBackground(int color) {
        headerBackground = color;
        // Before prepareLayout there is no header yet; the colour is kept and applied when the
        // header is made.
        if (headerView != null) {
            headerView.setBackgroundColor(color);
        }
    }

    /**
     * Marks this page as the secondary cover of its section, which shows without the header.
     */
    public void markSecondaryCover() {
        secondaryCover = true;
        updateLayout();
    }

    public void addCoverHeader() {
        coverHeader = true;
        updateLayout();
    }

    public void addTitleHeader() {
        coverHeader = false;
        // A title header is also made visible, which undoes setHeaderVisible(false).
        headerVisible = true;
        updateLayout();
    }

    /**
     * Adds a view that fills the page below the header, in place of item views.
     */
    public void addContentView(View view) {
        // A page holds only one content view, and a new one replaces the old.
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view);
    }

    public void addItemView(View view) {
        // The order of adding is the item order: the n-th view added shows the n-th item and takes
        // the n-th area.
        itemViews.add(view);
        addView(view);
    }

    /**
     * Creates the header and the dividers between areas, and binds the item views. Both are added
     * after the item views so that they draw over them.
     */
    public void prepareLayout() {
        // The header is made once, so prepareLayout can run again without adding a second header.
        if (headerView == null) {
            headerView = new TextView(getContext());
            headerView.setId(R.id.header_title_view);
            headerView.setSingleLine();
            headerView.setGravity(Gravity.CENTER_VERTICAL);
            int space = getResources().getDimensionPixelSize(R.dimen.item_space);
            headerView.setPadding(space, space / 2, space, space / 2);
            if (headerBackground != 0) {
                headerView.setBackgroundColor(headerBackground);
            }
            addView(headerView);
        }
        // Dividers separate areas, so a page with one item view or none gets no divider view.
        if (dividerView == null && group != null && group.template != null && itemViews.size() > 1) {
            dividerView = new SectionPageItemDividerView(getContext());
            dividerView.itemViews = itemViews;
            dividerView.items = group.items;
            dividerView.template = group.template;
            dividerView.setSubViewsOrientation(isPortrait());
            addView(dividerView);
        }
        refreshToolbar();
        // loadContent does nothing once content is loaded; refreshContent clears that flag first.
        loadContent();
    }

    /**
     * Binds each item view that shows an item to the group's item at its position, once.
     */
    public void loadContent() {
        if (contentLoaded || group == null) {
            return;
        }
        contentLoaded = true;
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            if (view instanceof PageboxFeedItemHolder && group.sidebarGroup != null) {
                ((PageboxFeedItemHolder) view).setPagebox(group.sidebarGroup);
            }
            // Views past the group's items fall back to a FeedItem stored as their tag. Views with
            // neither stay unbound.
            FeedItem item = i < group.items.size() ? group.items.get(i)
                    : view.getTag() instanceof FeedItem ? (FeedItem) view.getTag() : null;
            if (view instanceof FeedItemHolder && item != null) {
                ((FeedItemHolder) view).bindItem(section, item);
            }
        }
    }

    /**
     * Binds every item view again, for example after the section's block state changed.
     */
    public void refreshContent() {
        contentLoaded = false;
        loadContent();
        refreshToolbar();
    }

    /**
     * Shows the section's sidebar group again in the pagebox views of this page.
     */
    public void resetSidebar() {
        for (View view : itemViews) {
            if (view instanceof PageboxFeedItemHolder && group != null && group.sidebarGroup != null) {
                ((PageboxFeedItemHolder) view).setPagebox(group.sidebarGroup);
            }
        }
    }

    /**
     * Brings the header's title and colours up to date with the section and the page flags.
     */
    public void refreshToolbar() {
        if (headerView == null) {
            return;
        }
        headerView.setText(section != null ? section.getTitle() : null);
        headerView.setTextColor(inverted ? Color.WHITE : Color.BLACK);
        // The tag asks for white icons on a dark page and black on a light one, matching the text
        // colour.
        headerView.setTag(inverted ? "use_white_icons" : "use_black_icons");
        // Sizes are in sp, so they follow the user's font scale.
        headerView.setTextSize(TypedValue.COMPLEX_UNIT_SP, coverHeader ? 28 : 18);
        headerView.setVisibility(isHeaderShown() ? VISIBLE : GONE);
        // On the section screen the title opens the section's subsections, when it has any.
        if (getContext() instanceof SectionActivity && section != null
                && SubsectionActivity.hasSubsections(section.sidebarGroups)) {
            // Each refresh sets a fresh listener, which replaces the previous one.
            headerView.setOnClickListener(new SubsectionsHeaderClickListener(this));
        }
    }

    /**
     * Applies changed page flags to the page that is already built.
     */
    public void updateLayout() {
        refreshToolbar();
        requestLayout();
        invalidate();
    }

    /**
     * Called when the page becomes the one the reader sees; counts its items as displayed once.
     */
    public void onPageShown() {
        // Counted only once per page, so flipping back to it adds nothing.
        if (!shown) {
            shown = true;
            if (itemDisplayedCounter != null && group != null) {
                // This adds the group's item count, for example 3 for a three-item page, not the
                // number of item views.
                itemDisplayedCounter.addAndGet(group.items.size());
            }
        }
    }

    /**
     * Called when flipping settles on this page.
     */
    public void onIdle() {
        onPageShown();
    }

    public void setAudioState(AudioState state, boolean playing) {
        for (View view : itemViews) {
            if (view instanceof AudioView) {
                ((AudioView) view).setAudioState(state, playing);
            }
        }
    }

    private boolean isHeaderShown() {
        // Any one of these flags hides the header. addTitleHeader clears none of them except
        // headerVisible.
        return headerVisible && !hideHeader && !secondaryCover && !openedFromThirdParty && !isAdPage;
    }

    static boolean isPortrait() {
        // Uses the application's resources, so it needs no view and works statically.
        return flipboard.app.FlipboardApplication.instance.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The page always takes the full size it is given, whatever the spec modes are.
        setMeasuredDimension(width, height);
        int headerHeight = 0;
        if (headerView != null && headerView.getVisibility() != GONE) {
            headerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            headerHeight = headerView.getMeasuredHeight();
        }
        // Full-bleed pages draw their items under the header.
        int top = fullBleed ? 0 : headerHeight;
        int bottom = height - (scrubber != null ? scrubber.getMeasuredChildHeight() : 0);
        // Clamped so that a header and scrubber taller than the page give 0 rather than a negative
        // size.
        int contentHeight = Math.max(0, bottom - top);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
        }
        List<SectionPageTemplate.Area> areas = getAreas();
        boolean portrait = isPortrait();
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            // Item views beyond the template's areas fill the whole content space.
            int w = width;
            int h = contentHeight;
            if (i < areas.size()) {
                SectionPageTemplate.Area area = areas.get(i);
                // An area 0.5 wide and 0.25 high, with a 1080 width and a 1600 content height,
                // measures 540 by 400.
                w = Math.round(area.getWidth(portrait) * width);
                h = Math.round(area.getHeight(portrait) * contentHeight);
            }
            view.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        if (dividerView != null) {
            dividerView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        // This must work out top and contentHeight the same way onMeasure does, or views would be
        // placed off their measured areas.
        int headerHeight = headerView != null && headerView.getVisibility() != GONE ? headerView.getMeasuredHeight() : 0;
        int top = fullBleed ? 0 : headerHeight;
        int bottom = (b - t) - (scrubber != null ? scrubber.getMeasuredChildHeight() : 0);
        int contentHeight = Math.max(0, bottom - top);
        if (contentView != null) {
            contentView.layout(0, top, width, top + contentView.getMeasuredHeight());
        }
        List<SectionPageTemplate.Area> areas = getAreas();
        boolean portrait = isPortrait();
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i);
            int x = 0;
            int y = top;
            if (i < areas.size()) {
                x = Math.round(areas.get(i).getX(portrait) * width);
                // Area y is an offset into the content space: y 0.5 of a 1600 content height
                // starts 800 below the top.
                y = top + Math.round(areas.get(i).getY(portrait) * contentHeight);
            }
            view.layout(x, y, x + view.getMeasuredWidth(), y + view.getMeasuredHeight());
        }
        if (dividerView != null) {
            dividerView.layout(0, 0, width, b - t);
        }
        if (headerView != null) {
            // Laid out last at the top. On full-bleed pages it overlaps the items, which start at
            // 0.
            headerView.layout(0, 0, width, headerHeight);
        }
    }

    private List<SectionPageTemplate.Area> getAreas() {
        if (group == null || group.template == null) {
            // With no template there are no areas, so every item view fills the content space.
            return new ArrayList<>();
        }
        return group.template.getAreas(isPortrait());
    }

    /**
     * A tap on the header of a section page whose section has subsections: the section screen opens
     * the list of subsections.
     */
    static final class SubsectionsHeaderClickListener implements View.OnClickListener {
        final GroupPageView page;

        SubsectionsHeaderClickListener(GroupPageView page) {
            this.page = page;
        }

        /**
         * The listener is set only when the page's context is a SectionActivity, which is what
         * makes this cast hold.
         */
        @Override
        public final void onClick(View header) {
            ((SectionActivity) page.getContext()).onSubsectionClicked(header);
        }
    }
}

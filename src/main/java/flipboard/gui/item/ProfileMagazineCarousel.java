package flipboard.gui.item;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import flipboard.app.R;
import flipboard.gui.CarouselItemFactory;
import flipboard.gui.CarouselView;
import flipboard.gui.FLViewGroup;
import flipboard.gui.SyncedViewPager;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.toolbox.Format;

/**
 * Shows a profile's magazines as a carousel over a pager of their covers, or a message when there are none to show.
 */
public class ProfileMagazineCarousel extends FLViewGroup implements CarouselItemFactory, FeedItemHolder {
    /**
     * This is written by the sidebar-groups callback and read by the end card to count the
     * magazines that are not shown.
     */
    Section section;
    int itemCount;
    @Bind(R.id.magazine_background_container)
    protected View backgroundContainer;
    @Bind(R.id.magazine_background_pager)
    protected SyncedViewPager magazineCoverPager;
    @Bind(R.id.magazine_carousel)
    protected CarouselView magazineCarouselView;
    @Bind(R.id.empty_state_text)
    protected TextView emptyStateTextView;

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
        // The magazine branch is the default case, so every type other than 1 (in practice only 0)
        // gets a magazine tile. A recycled convertView is assumed to carry the holder of the same
        // view type.
        switch (viewTypeForIndex(position)) {
            default:
                ProfileMagazineCarousel$MagazineCarouselTileHolder magazineCarouselTileHolder;
                if (convertView != null) {
                    magazineCarouselTileHolder = (ProfileMagazineCarousel$MagazineCarouselTileHolder) convertView.getTag();
                } else {
                    convertView = inflate(parent.getContext(), R.layout.magazine_carousel_tile, null);
                    magazineCarouselTileHolder = new ProfileMagazineCarousel$MagazineCarouselTileHolder(this, convertView);
                    convertView.setTag(magazineCarouselTileHolder);
                }
                magazineCarouselTileHolder.item = item;
                magazineCarouselTileHolder.titleTextView.setText(item.getTitle());
                magazineCarouselTileHolder.descriptionTextView.setText(item.description);
                break;
            case 1:
                ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder magazineCarouselTileEndCardHolder;
                if (convertView != null) {
                    magazineCarouselTileEndCardHolder = (ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder) convertView.getTag();
                } else {
                    convertView = inflate(parent.getContext(), R.layout.magazine_carousel_tile_end_card, null);
                    magazineCarouselTileEndCardHolder = new ProfileMagazineCarousel$MagazineCarouselTileEndCardHolder(this, convertView);
                    convertView.setTag(magazineCarouselTileEndCardHolder);
                }
                // Only tiles at index 4 and up reach this branch, and the item list is capped at
                // five, so the end card is at index 4. It shows itemCount - 4. With 9 magazines, 5
                // remain; with exactly 5, 1 remains and the singular text is used.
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
        // The adapter can only be set after binding, because magazineCarouselView is null until
        // ButterKnife fills it.
        magazineCarouselView.setViewAdapter(this);
        Resources res = getResources();
        moreMagazinesFormat = res.getString(R.string.n_more_magazines);
        oneMoreMagazineText = res.getString(R.string.one_more_magazine);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthUsed = getPaddingLeft() + getPaddingRight();
        int inFull = MeasureSpec.EXACTLY;
        // Children are forced to the parent's size minus padding, whatever mode the incoming spec
        // had.
        int exactlyWidth = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) - widthUsed, inFull);

        int heightUsed = getPaddingTop() + getPaddingBottom();
        int exactlyHeight = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightMeasureSpec) - heightUsed, inFull);

        // Only the visible mode is measured. Either the pager background and carousel are measured
        // together at the full inner size, or only the empty-state text is.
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

        // The background and carousel are stacked at the same origin. The carousel is laid out
        // second, so it sits above the cover pager.
        if (this.emptyStateTextView.getVisibility() == View.GONE) {
            layoutChildFromTop(this.backgroundContainer, paddingTop, paddingLeft, layoutWidth, 1);
            layoutChildFromTop(this.magazineCarouselView, paddingTop, paddingLeft, layoutWidth, 1);
        } else {
            layoutChildFromTop(this.emptyStateTextView, paddingTop, paddingLeft, layoutWidth, 1);
        }
    }

    @Override
    public final void bindItem(final Section section, FeedItem item) {
        // A null section is ignored entirely, and item keeps its previous value.
        if (section != null) {
            this.section = section;
            this.item = item;
            // The view is filled in asynchronously, when the section's sidebar groups arrive.
            section.getSidebarGroups().subscribe(new ProfileMagazineCarousel$1(this, item, section));
        }
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}

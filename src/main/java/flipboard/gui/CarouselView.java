package flipboard.gui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.List;

/**
 * A pager of item tiles built by a CarouselItemFactory. Tiles are pageWidth wide (three quarters of
 * the carousel) with pageMargin between them and shift against the scroll (CarouselPageTransformer).
 * A synced pager, such as a pager of cover images behind the carousel, scrolls along with it.
 */
public class CarouselView extends ViewPager {
    int pageWidth;
    int pageMargin;
    private final CarouselAdapter adapter;
    ViewPager syncedViewPager;

    public CarouselView(Context context) {
        this(context, null);
    }

    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        adapter = new CarouselAdapter(this);
        // In pixels, read once at construction.
        pageMargin = getResources().getDimensionPixelSize(flipboard.app.R.dimen.item_space);
        setPageTransformer(false, new CarouselPageTransformer(this));
        addOnPageChangeListener(new SyncedPagerListener(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For example, a width of 1080 px gives 810. It is zero until the first size change.
        pageWidth = w * 3 / 4;
    }

    public void setViewAdapter(CarouselItemFactory factory) {
        adapter.itemFactory = factory;
        // The same adapter object is kept; only its factory changes.
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setItems(List items) {
        // The list is refilled in place, then the pager is told, so the adapter never holds a mix
        // of old and new items.
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setSyncedViewPager(ViewPager viewPager) {
        syncedViewPager = viewPager;
    }

    /**
     * Scrolls the carousel's synced pager to the same page position as the carousel.
     */
    static final class SyncedPagerListener implements ViewPager.OnPageChangeListener {
        final CarouselView carouselView;

        SyncedPagerListener(CarouselView carouselView) {
            this.carouselView = carouselView;
        }

        @Override
        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            ViewPager synced = carouselView.syncedViewPager;
            if (synced != null) {
                // Scrolls by the synced pager's own width per page, so pagers of different widths
                // stay at the same fraction. For example, position 2, offset 0.5 and width 400
                // give x = 1000.
                synced.scrollTo(Math.round((position + positionOffset) * synced.getWidth()), 0);
            }
        }

        @Override
        public final void onPageSelected(int position) {
            ViewPager synced = carouselView.syncedViewPager;
            // Jumps without animation, and only when the pages differ, because onPageScrolled
            // already moves the synced pager along.
            if (synced != null && synced.getCurrentItem() != position) {
                synced.setCurrentItem(position, false);
            }
        }

        @Override
        public final void onPageScrollStateChanged(int state) {
        }
    }
}

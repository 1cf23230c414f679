package flipboard.gui;

import android.support.v4.view.ViewPager;

/**
 * Scrolls the carousel's synced pager to the same page position as the carousel.
 */
final class CarouselView$1 implements ViewPager.OnPageChangeListener {
    final CarouselView carouselView;

    CarouselView$1(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        ViewPager synced = carouselView.syncedViewPager;
        if (synced != null) {
            synced.scrollTo(Math.round((position + positionOffset) * synced.getWidth()), 0);
        }
    }

    @Override
    public final void onPageSelected(int position) {
        ViewPager synced = carouselView.syncedViewPager;
        if (synced != null && synced.getCurrentItem() != position) {
            synced.setCurrentItem(position, false);
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }
}

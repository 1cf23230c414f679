/*
 * Pager transform that acts only on CarouselPage views. It shifts each page against its scroll
 * offset by two thirds of the space its view has beyond the carousel's page width. It also passes
 * the offset on to the page.
 */
package flipboard.gui;

import android.support.v4.view.ViewPager;
import android.view.View;

final class CarouselPageTransformer implements ViewPager.PageTransformer {
    final CarouselView carouselView;

    CarouselPageTransformer(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public final void transformPage(View view, float position) {
        if (view instanceof CarouselPage) {
            // Example: view width 400, pageWidth 280, position 1 gives ((120*2)/3) * -1 = -80. The
            // integer division truncates before the float conversion.
            view.setTranslationX((float) (((view.getWidth() - this.carouselView.pageWidth) * 2) / 3) * (-position));
            ((CarouselPage) view).setPagePosition(position);
        }
    }
}

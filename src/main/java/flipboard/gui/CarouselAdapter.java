/*
 * Pager adapter that shows a list of items as pages. It asks a CarouselItemFactory for each page's
 * view and recycles detached views in a pool keyed by view type. instantiateItem takes a pooled
 * view of the position's type, lets the factory bind it, applies the carousel's page width and
 * margin to CarouselPage views and adds it to the container. destroyItem removes the view and
 * returns it to the pool under the same type. The item factory must be set before any page is
 * created.
 */
package flipboard.gui;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import flipboard.toolbox.ObjectPool;

import java.util.ArrayList;
import java.util.List;

final class CarouselAdapter extends PagerAdapter {
    final List items;
    CarouselItemFactory itemFactory;
    private final ObjectPool<Integer> viewPool;
    final CarouselView carouselView;

    CarouselAdapter(CarouselView carouselView) {
        this.items = new ArrayList<>();
        this.viewPool = new ObjectPool<>(10, 3);
        this.carouselView = carouselView;
    }

    @Override
    public final Object instantiateItem(ViewGroup viewGroup, int position) {
        Object item = getItem(position);
        // Whatever the pool hands back for this view type is passed to the factory as the
        // convertView to reuse.
        View recycledView = this.viewPool.obtain(Integer.valueOf(this.itemFactory.getViewType(position)), View.class);
        View view = this.itemFactory.getView(item, position, recycledView, viewGroup);
        if (view instanceof CarouselPage) {
            ((CarouselPage) view).setPageMetrics(this.carouselView.pageWidth, this.carouselView.pageMargin);
        }
        // The view is added here and also returned, which is why isViewFromObject can compare the
        // two by identity.
        viewGroup.addView(view);
        return view;
    }

    @Override
    public final void destroyItem(ViewGroup viewGroup, int position, Object object) {
        // The view goes back to the pool after it leaves the container, under the type of the same
        // position it was created for.
        viewGroup.removeView((View) object);
        ObjectPool<Integer> objectPool = this.viewPool;
        CarouselItemFactory carouselItemFactory = this.itemFactory;
        getItem(position);
        objectPool.release(Integer.valueOf(carouselItemFactory.getViewType(position)), object);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object obj) {
        // Pages are keyed by their view itself, because instantiateItem returns the view it added.
        return view == obj;
    }

    final Object getItem(int position) {
        return this.items.get(position);
    }
}

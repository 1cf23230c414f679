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
        pageMargin = getResources().getDimensionPixelSize(flipboard.app.R.dimen.item_space);
        setPageTransformer(false, new CarouselPageTransformer(this));
        addOnPageChangeListener(new CarouselView$1(this));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        pageWidth = w * 3 / 4;
    }

    public void setViewAdapter(CarouselItemFactory factory) {
        adapter.itemFactory = factory;
        setAdapter(adapter);
    }

    @SuppressWarnings("unchecked")
    public void setItems(List items) {
        adapter.items.clear();
        adapter.items.addAll(items);
        adapter.notifyDataSetChanged();
    }

    public void setSyncedViewPager(ViewPager viewPager) {
        syncedViewPager = viewPager;
    }
}

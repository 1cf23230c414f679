// Stand-in for the Android support library (android.support.v4.view.ViewPager): a small working
// horizontal pager. Pages a full width wide come from a PagerAdapter; the current page and its
// neighbours are kept; a drag or fling moves to the next page and settles on a page.
package android.support.v4.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time and pages sideways by touch or setCurrentItem. Page
 * changes go to the OnPageChangeListeners; a PageTransformer sees every page's position relative
 * to the shown one (0 shown, -1 one page to the left, 1 one to the right).
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    /**
     * Told about scrolling between pages and about the page that becomes current.
     */
    public interface OnPageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    /**
     * Changes how a page looks from its position relative to the shown page.
     */
    public interface PageTransformer {
        void transformPage(View page, float position);
    }

    private static final class Item {
        Object object;
        int position;
    }

    private PagerAdapter adapter;
    private final List<Item> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PageTransformer transformer;
    private int currentItem;
    /** The page last reported to onPageSelected; currentItem runs ahead of it during a drag. */
    private int selectedItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float downX;
    private float downY;
    private float lastX;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new Scroller(context);
        setWillNotDraw(false);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (Item item : items) {
                this.adapter.destroyItem(this, item.position, item.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        currentItem = 0;
        selectedItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    /** Reverse drawing order is not supported; pages draw in position order. */
    public void setPageTransformer(boolean reverseDrawingOrder, PageTransformer transformer) {
        this.transformer = transformer;
        transformPages();
    }

    public int getCurrentItem() {
        return selectedItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != selectedItem;
        currentItem = item;
        selectedItem = item;
        populate();
        int target = item * pageWidth();
        if (smoothScroll && getWidth() > 0) {
            scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, 250);
            setScrollState(SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            scroller.forceFinished(true);
            scrollTo(target, 0);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    private int pageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    void dataSetChanged() {
        adapter.startUpdate(this);
        for (Item item : new ArrayList<>(items)) {
            int position = adapter.getItemPosition(item.object);
            if (position == PagerAdapter.POSITION_NONE || item.position >= adapter.getCount()) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            } else if (position >= 0) {
                item.position = position;
            }
        }
        adapter.finishUpdate(this);
        currentItem = Math.max(0, Math.min(currentItem, adapter.getCount() - 1));
        populate();
        requestLayout();
    }

    /** Keeps pages for the current position and its neighbours and drops the others. */
    void populate() {
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        adapter.startUpdate(this);
        for (Item item : new ArrayList<>(items)) {
            if (Math.abs(item.position - currentItem) > 1) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        Object primary = null;
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            Item found = null;
            for (Item item : items) {
                if (item.position == position) {
                    found = item;
                }
            }
            if (found == null) {
                found = new Item();
                found.position = position;
                found.object = adapter.instantiateItem(this, position);
                items.add(found);
            }
            if (position == currentItem) {
                primary = found.object;
            }
        }
        adapter.setPrimaryItem(this, currentItem, primary);
        adapter.finishUpdate(this);
    }

    private Item itemForView(View child) {
        for (Item item : items) {
            if (adapter.isViewFromObject(child, item.object)) {
                return item;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Pages are made while measuring, so an adapter set while a fragment transaction runs
        // adds its pages after it.
        populate();
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
        int childWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int childHeight = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = pageWidth();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item item = itemForView(child);
            if (item != null) {
                int left = getPaddingLeft() + item.position * width;
                child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            }
        }
        if (scroller.isFinished()) {
            scrollTo(currentItem * width, 0);
        }
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int width = pageWidth();
        if (width > 0) {
            int position = l / width;
            int offsetPixels = l - position * width;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(position, offsetPixels / (float) width, offsetPixels);
            }
        }
        transformPages();
    }

    private void transformPages() {
        int width = pageWidth();
        if (transformer == null || width <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            transformer.transformPage(child, (child.getLeft() - getPaddingLeft() - getScrollX()) / (float) width);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == SCROLL_STATE_SETTLING) {
            setScrollState(SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY) && adapter != null && adapter.getCount() > 1) {
                    startDrag(ev);
                }
                break;
            default:
                dragging = false;
                break;
        }
        return dragging;
    }

    private void startDrag(MotionEvent ev) {
        dragging = true;
        lastX = ev.getX();
        scroller.forceFinished(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getX() - downX) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    int max = (adapter.getCount() - 1) * pageWidth();
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, max)), 0);
                    lastX = ev.getX();
                    int nearest = Math.round(getScrollX() / (float) Math.max(1, pageWidth()));
                    if (Math.abs(nearest - currentItem) >= 1) {
                        currentItem = nearest;
                        populate();
                        requestLayout();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = velocityTracker.getXVelocity();
                    float pages = getScrollX() / (float) Math.max(1, pageWidth());
                    int target;
                    if (Math.abs(velocity) > minFlingVelocity) {
                        target = velocity < 0 ? (int) Math.floor(pages) + 1 : (int) Math.floor(pages);
                    } else {
                        target = Math.round(pages);
                    }
                    setCurrentItem(target, true);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}

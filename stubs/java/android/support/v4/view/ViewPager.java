// Stand-in for the Android support library (android.support.v4.view.ViewPager): a small working
// pager. Pages a full width wide come from a PagerAdapter; the current page and its neighbours are
// kept; a drag or fling moves to the next page and settles on a page. (The same machinery pages
// up and down for the VerticalViewPager stand-in.)
package android.support.v4.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one page of its adapter at a time and pages sideways by touch or setCurrentItem. Page
 * changes go to the OnPageChangeListeners; a PageTransformer sees every page's position relative
 * to the shown one (0 shown, -1 one page before, 1 one page after).
 */
public class ViewPager extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;
    public static final int SCROLL_STATE_SETTLING = 2;

    private static final int MIN_DISTANCE_FOR_FLING = 25;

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

    private final boolean vertical;
    private PagerAdapter adapter;
    private final List<Item> items = new ArrayList<>();
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PageTransformer transformer;
    /** The page kept in the middle; it runs ahead of selectedItem during a drag. */
    private int currentItem;
    /** The page last reported to onPageSelected. */
    private int selectedItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };

    private ValueAnimator settleAnimator;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final int flingDistance;
    private VelocityTracker velocityTracker;
    private float downMotion;
    private float downCross;
    private float lastMotion;
    private boolean dragging;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        this(context, attrs, false);
    }

    /** A pager paging up and down when vertical is true. */
    protected ViewPager(Context context, AttributeSet attrs, boolean vertical) {
        super(context, attrs);
        this.vertical = vertical;
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        // The library's ViewPager uses a fixed 400 dp per second as its fling threshold, not the
        // system's minimum fling velocity as this stub does.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * getResources().getDisplayMetrics().density);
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
        settleOn(item, smoothScroll, 0);
    }

    /**
     * Makes item current (clamped to the adapter) and scrolls to it, smoothly or at once; a fling
     * velocity shortens the settle.
     */
    protected void settleOn(int item, boolean smoothScroll, int velocity) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        boolean changed = item != selectedItem;
        currentItem = item;
        selectedItem = item;
        if (isLaidOut()) {
            // before the first layout the pages are made while measuring
            populate();
        }
        int target = item * pageSize();
        stopSettling();
        if (smoothScroll && pageSize() > 0) {
            int distance = target - scrollPosition();
            // With no velocity this stub always settles in 250 ms, where the library's pager takes
            // 100 ms per page crossed plus 100. This stub also adds a 100 ms floor, which the
            // library lacks.
            int duration = velocity != 0 ? Math.min(600, Math.max(100, 4000 * Math.abs(distance) / Math.abs(velocity))) : 250;
            settleAnimator = ValueAnimator.ofInt(scrollPosition(), target);
            settleAnimator.setDuration(duration);
            // The library's pager eases with its own quintic curve, not a DecelerateInterpolator.
            settleAnimator.setInterpolator(new DecelerateInterpolator());
            settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollToPosition((Integer) animation.getAnimatedValue());
                }
            });
            settleAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (settleAnimator == animation) {
                        settleAnimator = null;
                        setScrollState(SCROLL_STATE_IDLE);
                    }
                }
            });
            setScrollState(SCROLL_STATE_SETTLING);
            settleAnimator.start();
        } else {
            scrollToPosition(target);
            setScrollState(SCROLL_STATE_IDLE);
        }
        if (changed) {
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageSelected(item);
            }
        }
    }

    /**
     * The page to settle on after a drag from currentPage, pageOffset pages further: a long
     * enough fast drag goes on in its direction, otherwise the nearer page wins.
     */
    protected int targetPage(int currentPage, float pageOffset, int velocity, int delta) {
        int target;
        if (Math.abs(delta) > flingDistance && Math.abs(velocity) > minFlingVelocity) {
            target = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            // Rounds at half a page. The library's pager rounds at 0.4 of a page when currentPage
            // is at or past the current item, and at 0.6 otherwise.
            target = (int) (currentPage + pageOffset + 0.5f);
        }
        int count = adapter != null ? adapter.getCount() : 0;
        return Math.max(0, Math.min(target, count - 1));
    }

    /** The size of a page along the paging direction. */
    protected int pageSize() {
        return vertical ? getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                : getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int scrollPosition() {
        return vertical ? getScrollY() : getScrollX();
    }

    private void scrollToPosition(int position) {
        if (vertical) {
            scrollTo(0, position);
        } else {
            scrollTo(position, 0);
        }
    }

    /**
     * Moves the pages by delta pixels along the paging direction, as a finger does, keeping the
     * pages around the new position.
     */
    protected void dragBy(float delta) {
        int max = (adapter.getCount() - 1) * pageSize();
        scrollToPosition((int) Math.max(0, Math.min(scrollPosition() - delta, max)));
        int nearest = Math.round(scrollPosition() / (float) Math.max(1, pageSize()));
        if (nearest != currentItem) {
            currentItem = nearest;
            populate();
            requestLayout();
        }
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
        int size = pageSize();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            Item item = itemForView(child);
            if (item != null) {
                // Every page is one full page size apart. The adapter's getPageWidth and a page
                // margin are not consulted, unlike the library's pager.
                int left = getPaddingLeft() + (vertical ? 0 : item.position * size);
                int top = getPaddingTop() + (vertical ? item.position * size : 0);
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        if (settleAnimator == null && scrollState == SCROLL_STATE_IDLE) {
            scrollToPosition(currentItem * size);
        }
        transformPages();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int size = pageSize();
        if (size > 0) {
            int scrolled = vertical ? t : l;
            int position = scrolled / size;
            int offsetPixels = scrolled - position * size;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrolled(position, offsetPixels / (float) size, offsetPixels);
            }
        }
        transformPages();
    }

    private void transformPages() {
        int size = pageSize();
        if (transformer == null || size <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int start = vertical ? child.getTop() - getPaddingTop() : child.getLeft() - getPaddingLeft();
            transformer.transformPage(child, (start - scrollPosition()) / (float) size);
        }
    }

    protected void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            for (OnPageChangeListener listener : new ArrayList<>(listeners)) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    private void stopSettling() {
        if (settleAnimator != null) {
            ValueAnimator animator = settleAnimator;
            settleAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Only the first pointer is read, and pointer down and up events fall to the default branches,
     * where the library's pager follows the active pointer as fingers change.
     */
    private float motion(MotionEvent ev) {
        return vertical ? ev.getY() : ev.getX();
    }

    private float cross(MotionEvent ev) {
        return vertical ? ev.getX() : ev.getY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // A touch down leaves a running settle going. The library's pager stops a settle still
            // more than a few pixels from its end and starts dragging at once.
            case MotionEvent.ACTION_DOWN:
                downMotion = lastMotion = motion(ev);
                downCross = cross(ev);
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float moved = Math.abs(motion(ev) - downMotion);
                // The library's pager first lets a child that can scroll that way take the move,
                // and needs the move to exceed twice the cross move. This stub checks neither,
                // only that the move is larger than the cross move.
                if (!dragging && moved > touchSlop && moved > Math.abs(cross(ev) - downCross)
                        && adapter != null && adapter.getCount() > 1) {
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
        lastMotion = motion(ev);
        stopSettling();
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
                downMotion = lastMotion = motion(ev);
                downCross = cross(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(motion(ev) - downMotion) > touchSlop) {
                    startDrag(ev);
                }
                if (dragging) {
                    dragBy(motion(ev) - lastMotion);
                    lastMotion = motion(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    int velocity = (int) (vertical ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity());
                    float pages = scrollPosition() / (float) Math.max(1, pageSize());
                    int page = (int) pages;
                    settleOn(targetPage(page, pages - page, velocity, (int) (motion(ev) - downMotion)), true, velocity);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                if (dragging && ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
                    settleOn(currentItem, true, 0);
                }
                dragging = false;
                velocityTracker.recycle();
                velocityTracker = null;
                return true;
            default:
                return true;
        }
    }
}

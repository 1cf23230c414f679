// Stand-in for castorflex's VerticalViewPager (fr.castorflex.android.verticalviewpager): a small
// working vertical pager over a support PagerAdapter, with fake dragging. Its drag state is public
// because a subclass-side helper of this app ends fake drags itself.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
 * Shows one page of its adapter at a time, each a full height tall, and pages up and down by
 * touch, by fake drags (beginFakeDrag, fakeDragBy, then ending the drag) or by setCurrentItem.
 * The current page and its neighbours are kept.
 */
public class VerticalViewPager extends ViewGroup {
    /**
     * A page the pager holds: its key from the adapter, its position, and where it sits in pages
     * (offset) and how tall it is as a fraction of the pager (heightFactor).
     */
    public static class ItemInfo {
        public Object object;
        public int position;
        public float heightFactor = 1f;
        public float offset;
    }

    private static final int MIN_DISTANCE_FOR_FLING = 25;

    private PagerAdapter adapter;
    private final List<ItemInfo> items = new ArrayList<>();
    private ViewPager.OnPageChangeListener listener;
    private int currentItem;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataSetChanged();
        }
    };
    private final Scroller scroller;
    private final int touchSlop;
    private final int minimumVelocity;
    private final int flingDistance;
    private boolean isBeingDragged;

    /** True between beginFakeDrag and the end of the fake drag. */
    public boolean mFakeDragging;
    public VelocityTracker mVelocityTracker;
    public int mMaximumVelocity;
    public int mActivePointerId = -1;
    /** Set while a settle is under way after a drag. */
    public boolean mPopulatePending;
    public float mLastMotionY;
    public float mInitialMotionY;
    private float lastMotionX;
    private float initialMotionX;
    private long fakeDragBeginTime;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledPagingTouchSlop();
        minimumVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaximumVelocity = configuration.getScaledMaximumFlingVelocity();
        flingDistance = (int) (MIN_DISTANCE_FOR_FLING * getResources().getDisplayMetrics().density);
        scroller = new Scroller(context);
        setWillNotDraw(false);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
            this.adapter.startUpdate(this);
            for (ItemInfo item : items) {
                this.adapter.destroyItem(this, item.position, item.object);
            }
            this.adapter.finishUpdate(this);
            items.clear();
            removeAllViews();
        }
        this.adapter = adapter;
        currentItem = 0;
        scrollTo(0, 0);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        requestLayout();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int item) {
        setCurrentItemInternal(item, true, false, 0);
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        setCurrentItemInternal(item, smoothScroll, false, 0);
    }

    /**
     * Makes item current (clamped to the adapter), scrolling to it smoothly or at once; always
     * settles even when item is already current. A fling velocity shortens the settle.
     */
    public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (!always && item == currentItem && !items.isEmpty()) {
            return;
        }
        boolean changed = item != currentItem;
        currentItem = item;
        mPopulatePending = false;
        populate();
        int target = item * getClientHeight();
        if (smoothScroll && getHeight() > 0) {
            int distance = target - getScrollY();
            int duration = velocity != 0 ? Math.min(600, Math.max(100, Math.abs(distance) * 1000 / Math.abs(velocity) * 4)) : 300;
            scroller.startScroll(0, getScrollY(), 0, distance, duration);
            setScrollState(ViewPager.SCROLL_STATE_SETTLING);
            postInvalidateOnAnimation();
        } else {
            scroller.forceFinished(true);
            scrollTo(0, target);
        }
        if (changed && listener != null) {
            listener.onPageSelected(item);
        }
    }

    public int getClientHeight() {
        return getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
    }

    void dataSetChanged() {
        adapter.startUpdate(this);
        for (ItemInfo item : new ArrayList<>(items)) {
            int position = adapter.getItemPosition(item.object);
            if (position == PagerAdapter.POSITION_NONE || item.position >= adapter.getCount()) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            } else if (position >= 0) {
                item.position = position;
                item.offset = position;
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
        for (ItemInfo item : new ArrayList<>(items)) {
            if (Math.abs(item.position - currentItem) > 1) {
                items.remove(item);
                adapter.destroyItem(this, item.position, item.object);
            }
        }
        Object primary = null;
        for (int position = Math.max(0, currentItem - 1); position <= Math.min(count - 1, currentItem + 1); position++) {
            ItemInfo found = null;
            for (ItemInfo item : items) {
                if (item.position == position) {
                    found = item;
                }
            }
            if (found == null) {
                found = new ItemInfo();
                found.position = position;
                found.offset = position;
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

    /** The page the current scroll position lies in. */
    public ItemInfo infoForCurrentScrollPosition() {
        int height = getClientHeight();
        float scrollOffset = height > 0 ? (float) getScrollY() / height : 0;
        ItemInfo best = null;
        for (ItemInfo item : items) {
            if (scrollOffset >= item.offset && (best == null || item.offset > best.offset)) {
                best = item;
            }
        }
        if (best == null) {
            best = new ItemInfo();
            best.position = currentItem;
            best.offset = currentItem;
        }
        return best;
    }

    /**
     * The page to settle on after a drag: a long enough fast drag goes on in its direction,
     * otherwise the nearer page wins.
     */
    public int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        int target;
        if (Math.abs(deltaY) > flingDistance && Math.abs(velocity) > minimumVelocity) {
            target = velocity > 0 ? currentPage : currentPage + 1;
        } else {
            target = (int) (currentPage + pageOffset + 0.5f);
        }
        int count = adapter != null ? adapter.getCount() : 0;
        return Math.max(0, Math.min(target, count - 1));
    }

    public void endDrag() {
        isBeingDragged = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    public boolean beginFakeDrag() {
        if (isBeingDragged) {
            return false;
        }
        mFakeDragging = true;
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
        mInitialMotionY = mLastMotionY = 0;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        fakeDragBeginTime = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(fakeDragBeginTime, fakeDragBeginTime, MotionEvent.ACTION_DOWN, 0, 0, 0);
        mVelocityTracker.addMovement(ev);
        ev.recycle();
        mActivePointerId = 0;
        return true;
    }

    public void fakeDragBy(float yOffset) {
        if (!mFakeDragging) {
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }
        mLastMotionY += yOffset;
        scrollToClamped(getScrollY() - yOffset);
        long time = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(fakeDragBeginTime, time, MotionEvent.ACTION_MOVE, 0, mLastMotionY, 0);
        mVelocityTracker.addMovement(ev);
        ev.recycle();
    }

    public boolean isFakeDragging() {
        return mFakeDragging;
    }

    private void scrollToClamped(float y) {
        int max = adapter != null ? Math.max(0, (adapter.getCount() - 1) * getClientHeight()) : 0;
        scrollTo(0, (int) Math.max(0, Math.min(y, max)));
        ItemInfo info = infoForCurrentScrollPosition();
        int nearest = Math.round(getScrollY() / (float) Math.max(1, getClientHeight()));
        if (nearest != currentItem && Math.abs(nearest - info.position) <= 1) {
            int previous = currentItem;
            currentItem = nearest;
            populate();
            currentItem = previous;
            requestLayout();
        }
    }

    private ItemInfo infoForChild(View child) {
        for (ItemInfo item : items) {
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
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getClientHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = getClientHeight();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ItemInfo item = infoForChild(child);
            if (item != null) {
                int top = getPaddingTop() + (int) (item.offset * height);
                child.layout(getPaddingLeft(), top, getPaddingLeft() + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            }
        }
        if (scroller.isFinished() && !isBeingDragged && !mFakeDragging) {
            scrollTo(0, currentItem * height);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        int height = getClientHeight();
        if (listener != null && height > 0) {
            int position = t / height;
            int offsetPixels = t - position * height;
            listener.onPageScrolled(position, offsetPixels / (float) height, offsetPixels);
        }
    }

    private void setScrollState(int state) {
        if (scrollState != state) {
            scrollState = state;
            if (listener != null) {
                listener.onPageScrollStateChanged(state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (scrollState == ViewPager.SCROLL_STATE_SETTLING) {
            mPopulatePending = false;
            setScrollState(ViewPager.SCROLL_STATE_IDLE);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                initialMotionX = lastMotionX = ev.getX();
                mInitialMotionY = mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                isBeingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = Math.abs(ev.getY() - mInitialMotionY);
                if (!isBeingDragged && dy > touchSlop && dy > Math.abs(ev.getX() - initialMotionX)
                        && adapter != null && adapter.getCount() > 1) {
                    startDrag(ev);
                }
                break;
            default:
                isBeingDragged = false;
                break;
        }
        return isBeingDragged;
    }

    private void startDrag(MotionEvent ev) {
        isBeingDragged = true;
        mLastMotionY = ev.getY();
        scroller.forceFinished(true);
        getParent().requestDisallowInterceptTouchEvent(true);
        setScrollState(ViewPager.SCROLL_STATE_DRAGGING);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mFakeDragging) {
            return true;
        }
        if (adapter == null || adapter.getCount() == 0) {
            return false;
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mInitialMotionY = mLastMotionY = ev.getY();
                mActivePointerId = ev.getPointerId(0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!isBeingDragged && Math.abs(ev.getY() - mInitialMotionY) > touchSlop) {
                    startDrag(ev);
                }
                if (isBeingDragged) {
                    scrollToClamped(getScrollY() + mLastMotionY - ev.getY());
                    mLastMotionY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (isBeingDragged) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumVelocity);
                    int velocity = (int) mVelocityTracker.getYVelocity(mActivePointerId);
                    mPopulatePending = true;
                    ItemInfo info = infoForCurrentScrollPosition();
                    float pageOffset = ((float) getScrollY() / Math.max(1, getClientHeight()) - info.offset) / info.heightFactor;
                    setCurrentItemInternal(determineTargetPage(info.position, pageOffset, velocity,
                            (int) (ev.getY() - mInitialMotionY)), true, true, velocity);
                }
                endDrag();
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (isBeingDragged) {
                    setCurrentItemInternal(currentItem, true, true, 0);
                }
                endDrag();
                return true;
            default:
                return true;
        }
    }
}

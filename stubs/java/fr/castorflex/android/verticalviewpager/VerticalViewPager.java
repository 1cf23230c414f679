// Stand-in for castorflex's VerticalViewPager (fr.castorflex.android.verticalviewpager): the
// support ViewPager stand-in paging up and down, with fake dragging. The fake drag's state is
// public because this app's pager ends fake drags itself.
package fr.castorflex.android.verticalviewpager;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;

/**
 * Shows one page of its adapter at a time, each a full height tall, and pages up and down by
 * touch, by setCurrentItem or by a fake drag: beginFakeDrag, fakeDragBy, then settling with
 * determineTargetPage and setCurrentItemInternal and ending with endDrag.
 */
public class VerticalViewPager extends ViewPager {
    /**
     * A page: its position, where it sits in pages (offset) and its height as a fraction of the
     * pager (heightFactor).
     */
    public static class ItemInfo {
        public int position;
        public float heightFactor = 1f;
        public float offset;
    }

    /** True between beginFakeDrag and the end of the fake drag. */
    public boolean mFakeDragging;
    public VelocityTracker mVelocityTracker;
    public int mMaximumVelocity;
    public int mActivePointerId = -1;
    /** Set while the pager settles after a drag. */
    public boolean mPopulatePending;
    public float mLastMotionY;
    public float mInitialMotionY;
    private long fakeDragBeginTime;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs, true);
        mMaximumVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /** Makes item current; a settle always runs, even to the current page. */
    public void setCurrentItemInternal(int item, boolean smoothScroll, boolean always, int velocity) {
        mPopulatePending = false;
        settleOn(item, smoothScroll, velocity);
    }

    public int getClientHeight() {
        return pageSize();
    }

    /** The page the current scroll position lies in. */
    public ItemInfo infoForCurrentScrollPosition() {
        // Built fresh from the scroll position and height alone, unlike the library, which looks
        // the page up in its item list and counts the page margin.
        ItemInfo info = new ItemInfo();
        info.position = getScrollY() / Math.max(1, getClientHeight());
        info.offset = info.position;
        return info;
    }

    public int determineTargetPage(int currentPage, float pageOffset, int velocity, int deltaY) {
        return targetPage(currentPage, pageOffset, velocity, deltaY);
    }

    public void endDrag() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * Always returns true here, unlike the library, which returns false while a touch drag is
     * already under way.
     */
    public boolean beginFakeDrag() {
        mFakeDragging = true;
        setScrollState(SCROLL_STATE_DRAGGING);
        mInitialMotionY = mLastMotionY = 0;
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        } else {
            mVelocityTracker.clear();
        }
        fakeDragBeginTime = SystemClock.uptimeMillis();
        addFakeMotion(MotionEvent.ACTION_DOWN, fakeDragBeginTime);
        mActivePointerId = 0;
        return true;
    }

    /** Drags the pages by yOffset pixels, as a finger moving down by that much does. */
    public void fakeDragBy(float yOffset) {
        if (!mFakeDragging) {
            throw new IllegalStateException("No fake drag in progress. Call beginFakeDrag first.");
        }
        mLastMotionY += yOffset;
        dragBy(yOffset);
        addFakeMotion(MotionEvent.ACTION_MOVE, SystemClock.uptimeMillis());
    }

    private void addFakeMotion(int action, long time) {
        MotionEvent ev = MotionEvent.obtain(fakeDragBeginTime, time, action, 0, mLastMotionY, 0);
        mVelocityTracker.addMovement(ev);
        ev.recycle();
    }

    public boolean isFakeDragging() {
        return mFakeDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !mFakeDragging && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mFakeDragging || super.onTouchEvent(ev);
    }
}

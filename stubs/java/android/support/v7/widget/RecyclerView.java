// Stand-in for the Android support library (android.support.v7.widget.RecyclerView): a small
// working scrolling list. It keeps a view for every adapter item (reusing the views of the same
// type when the data changes), stacks them along the LinearLayoutManager's orientation with the
// offsets the ItemDecorations ask for, and scrolls and flings by touch.
package android.support.v7.widget;

import android.animation.TimeAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the items of an Adapter as a scrolling list laid out by a LinearLayoutManager (vertical
 * when none is set). Changes reported through the adapter's notify methods rebind the items.
 */
public class RecyclerView extends ViewGroup {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;
    public static final long NO_ID = -1;
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private LayoutManager layoutManager;
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final List<ViewHolder> holders = new ArrayList<>();
    private final State state = new State();
    private boolean dataChanged;
    private int contentLength;

    private final OverScroller scroller;
    private TimeAnimator flingAnimator;
    private final int touchSlop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private VelocityTracker velocityTracker;
    private float lastMotion;
    private float downMotion;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        scroller = new OverScroller(context);
        setWillNotDraw(false);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        this.adapter = adapter;
        if (adapter != null) {
            // An adapter reports changes only to the last view it was set on. The library lets
            // several RecyclerViews observe one adapter.
            adapter.recyclerView = this;
        }
        removeAllViews();
        holders.clear();
        scrollTo(0, 0);
        onDataChanged();
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        onDataChanged();
    }

    /** Sizes are measured from the items in any case; the hint is accepted for callers. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /**
     * Without a layout manager this stub stacks vertically. The library's RecyclerView lays out
     * nothing until one is set.
     */
    private boolean vertical() {
        return !(layoutManager instanceof LinearLayoutManager)
                || ((LinearLayoutManager) layoutManager).orientation == VERTICAL;
    }

    void onDataChanged() {
        dataChanged = true;
        requestLayout();
        invalidate();
    }

    /** Creates or rebinds a view for every item, reusing old views by their view type. */
    private void bindItems() {
        SparseArray<List<ViewHolder>> scrap = new SparseArray<>();
        for (ViewHolder holder : holders) {
            List<ViewHolder> list = scrap.get(holder.itemViewType);
            if (list == null) {
                list = new ArrayList<>();
                scrap.put(holder.itemViewType, list);
            }
            list.add(holder);
        }
        removeAllViewsInLayout();
        holders.clear();
        int count = adapter != null ? adapter.getItemCount() : 0;
        boolean reverse = layoutManager instanceof LinearLayoutManager && ((LinearLayoutManager) layoutManager).reverseLayout;
        for (int i = 0; i < count; i++) {
            // Reversal only changes the order of the views, which still stack from the top or left
            // and start scrolled there. The library's reverse layout puts item 0 at the bottom or
            // right edge and starts at that end.
            int position = reverse ? count - 1 - i : i;
            int type = adapter.getItemViewType(position);
            List<ViewHolder> reusable = scrap.get(type);
            ViewHolder holder = reusable != null && !reusable.isEmpty() ? reusable.remove(0) : null;
            if (holder == null) {
                holder = adapter.onCreateViewHolder(this, type);
                holder.itemViewType = type;
            }
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
            LayoutParams lp;
            if (params instanceof LayoutParams) {
                lp = (LayoutParams) params;
            } else if (params != null) {
                lp = new LayoutParams(params);
            } else {
                // A view without layout params fills the cross direction here, while
                // LinearLayoutManager's default params in the library wrap content both ways.
                lp = new LayoutParams(vertical() ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT,
                        vertical() ? LayoutParams.WRAP_CONTENT : LayoutParams.MATCH_PARENT);
            }
            lp.holder = holder;
            addViewInLayout(holder.itemView, -1, lp, true);
            holders.add(holder);
        }
        dataChanged = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            bindItems();
        }
        boolean vertical = vertical();
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int crossSpec = vertical ? widthMeasureSpec : heightMeasureSpec;
        int crossPadding = vertical ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
        Rect offsets = new Rect();
        int length = 0;
        int cross = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect out = new Rect();
                decoration.getItemOffsets(out, child, this, state);
                offsets.left += out.left;
                offsets.top += out.top;
                offsets.right += out.right;
                offsets.bottom += out.bottom;
            }
            lp.decorInsets.set(offsets);
            int usedH = offsets.left + offsets.right + lp.leftMargin + lp.rightMargin;
            int usedV = offsets.top + offsets.bottom + lp.topMargin + lp.bottomMargin;
            int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            if (vertical) {
                child.measure(getChildMeasureSpec(crossSpec, crossPadding + usedH, lp.width),
                        lp.height == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                                ? MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
                                : getChildMeasureSpec(unspecified, usedV, lp.height));
                length += child.getMeasuredHeight() + usedV;
                cross = Math.max(cross, child.getMeasuredWidth() + usedH);
            } else {
                child.measure(lp.width == LayoutParams.MATCH_PARENT && MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY
                                ? MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                                : getChildMeasureSpec(unspecified, usedH, lp.width),
                        getChildMeasureSpec(crossSpec, crossPadding + usedV, lp.height));
                length += child.getMeasuredWidth() + usedH;
                cross = Math.max(cross, child.getMeasuredHeight() + usedV);
            }
        }
        contentLength = length;
        int wantedWidth = (vertical ? cross : length) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (vertical ? length : cross) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(wantedWidth, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(wantedHeight, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (dataChanged) {
            measure(MeasureSpec.makeMeasureSpec(r - l, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(b - t, MeasureSpec.EXACTLY));
        }
        boolean vertical = vertical();
        int pos = vertical ? getPaddingTop() : getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            Rect in = lp.decorInsets;
            if (vertical) {
                int left = getPaddingLeft() + in.left + lp.leftMargin;
                int top = pos + in.top + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                pos = top + child.getMeasuredHeight() + lp.bottomMargin + in.bottom;
            } else {
                int left = pos + in.left + lp.leftMargin;
                int top = getPaddingTop() + in.top + lp.topMargin;
                child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                pos = left + child.getMeasuredWidth() + lp.rightMargin + in.right;
            }
        }
        scrollTo(getScrollX(), getScrollY());
    }

    private int maxScroll() {
        int viewport = vertical() ? getHeight() - getPaddingTop() - getPaddingBottom()
                : getWidth() - getPaddingLeft() - getPaddingRight();
        return Math.max(0, contentLength - viewport);
    }

    /**
     * Scrolls to the clamped offset, while the library's RecyclerView ignores scrollTo with a
     * logged warning and scrolls only by relative amounts such as scrollBy.
     */
    @Override
    public void scrollTo(int x, int y) {
        if (vertical()) {
            super.scrollTo(0, Math.max(0, Math.min(y, maxScroll())));
        } else {
            super.scrollTo(Math.max(0, Math.min(x, maxScroll())), 0);
        }
    }

    @Override
    protected int computeVerticalScrollRange() {
        return vertical() ? contentLength : super.computeVerticalScrollRange();
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return vertical() ? getHeight() - getPaddingTop() - getPaddingBottom() : super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeHorizontalScrollRange() {
        return vertical() ? super.computeHorizontalScrollRange() : contentLength;
    }

    @Override
    protected int computeHorizontalScrollExtent() {
        return vertical() ? super.computeHorizontalScrollExtent() : getWidth() - getPaddingLeft() - getPaddingRight();
    }

    /** Moves along the fling the scroller computes, frame by frame, until it stops. */
    private void startFling() {
        stopFling();
        flingAnimator = new TimeAnimator();
        flingAnimator.setTimeListener(new TimeAnimator.TimeListener() {
            @Override
            public void onTimeUpdate(TimeAnimator animation, long totalTime, long deltaTime) {
                if (scroller.computeScrollOffset()) {
                    scrollTo(scroller.getCurrX(), scroller.getCurrY());
                } else {
                    stopFling();
                }
            }
        });
        flingAnimator.start();
    }

    private void stopFling() {
        scroller.forceFinished(true);
        if (flingAnimator != null) {
            TimeAnimator animator = flingAnimator;
            flingAnimator = null;
            animator.cancel();
        }
    }

    /**
     * Only the first pointer is read. The library's RecyclerView follows the active pointer when
     * fingers change.
     */
    private float motion(MotionEvent ev) {
        return vertical() ? ev.getY() : ev.getX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotion = lastMotion = motion(ev);
                dragging = flingAnimator != null;
                stopFling();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(motion(ev) - downMotion) > touchSlop && maxScroll() > 0) {
                    dragging = true;
                    lastMotion = motion(ev);
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downMotion = lastMotion = motion(ev);
                stopFling();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(motion(ev) - downMotion) > touchSlop) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    int delta = (int) (lastMotion - motion(ev));
                    if (vertical()) {
                        scrollBy(0, delta);
                    } else {
                        scrollBy(delta, 0);
                    }
                    lastMotion = motion(ev);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                    float velocity = vertical() ? velocityTracker.getYVelocity() : velocityTracker.getXVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        if (vertical()) {
                            scroller.fling(0, getScrollY(), 0, (int) -velocity, 0, 0, 0, maxScroll());
                        } else {
                            scroller.fling(getScrollX(), 0, (int) -velocity, 0, 0, maxScroll(), 0, 0);
                        }
                        startFling();
                    }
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

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    /**
     * Supplies the items: their count and type, a holder with a view per type, and the binding
     * of an item to a holder. Call a notify method after every change of the data.
     */
    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recyclerView;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public long getItemId(int position) {
            return NO_ID;
        }

        /** Items are bound again by position in any case; the hint is accepted for callers. */
        public void setHasStableIds(boolean hasStableIds) {
        }

        private void changed() {
            if (recyclerView != null) {
                recyclerView.onDataChanged();
            }
        }

        public final void notifyDataSetChanged() {
            changed();
        }

        /**
         * Every notify method rebinds all items without animation. The library updates only the
         * named items or range and animates them by default.
         */
        public final void notifyItemChanged(int position) {
            changed();
        }

        public final void notifyItemInserted(int position) {
            changed();
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            changed();
        }

        public final void notifyItemRemoved(int position) {
            changed();
        }
    }

    /**
     * Holds the view of one item and where in the adapter it is.
     */
    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int itemViewType;

        public ViewHolder(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        public final int getItemViewType() {
            return itemViewType;
        }
    }

    /**
     * Lays out the item views; LinearLayoutManager is the one there is.
     */
    public abstract static class LayoutManager {
    }

    /**
     * Adds space around item views.
     */
    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /**
     * The state of a layout pass, handed to decorations.
     */
    public static class State {
    }

    /**
     * Layout parameters of item views; they know the holder of their view.
     */
    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder holder;
        final Rect decorInsets = new Rect();

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public int getViewAdapterPosition() {
            // Gives the position the view was last bound to, which lags behind after a notify
            // until the next measure. The library's adapter position accounts for pending updates.
            return holder != null ? holder.position : NO_POSITION;
        }
    }
}

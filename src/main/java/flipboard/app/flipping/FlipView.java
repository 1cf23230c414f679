package flipboard.app.flipping;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.toolbox.lifecycle.LifecycleSubject;

/**
 * The view that holds the pages and flips between them. Each page sits in a FlipPage3 slot and
 * only the current one is shown; the pages next to it are built ahead. A flip (a swipe along the
 * flip axis, flipToNext, flipToPrevious) moves the current index and sends FLIP_WILL_COMPLETE,
 * then FLIP_FINISHED and, once no flip runs, FLIPS_IDLE, on flipEvents and on FlipUtil.flipEvents.
 * A flip past the last page sends FLIP_NEXT_TO_LOAD_MORE instead (unless wrapAround). This class
 * flips without animation; subclasses animate in animateFlip. setCurrentViewIndex jumps without
 * events. Adding or removing a page before the current one shifts the index, so the shown page
 * stays. Use it on the main thread.
 */
public class FlipView extends FrameLayout {
    /**
     * Pages this far from the current one are built and count as visible.
     */
    private static final int REACH = 1;

    public final LifecycleSubject<FlipEvent, FlipUtil.Message> flipEvents = new LifecycleSubject<>();
    /**
     * Flips made; readers may take it and reset it.
     */
    public int flipCount;
    protected int currentViewIndex;
    /**
     * Whether a flip past the last page goes on to the first, and back.
     */
    protected boolean wrapAround;
    protected int viewWidth;
    protected int viewHeight;
    /**
     * Where the page is held, from the centre along the flip axis: a swipe must travel half the
     * way to the mirrored point (at least an eighth of the view) to flip. Set at touch down;
     * subclasses may move it in onInterceptTouchEvent.
     */
    protected float flipAnchor;
    /**
     * The touch-down point's distance from flipAnchor.
     */
    protected float flipOffset;
    /**
     * A CopyOnWriteArrayList, so getCurrentView can copy a consistent array off the main thread.
     * Slots are also added as children at the same index.
     */
    final List<FlipPage3> pages = new CopyOnWriteArrayList<>();
    private final boolean vertical;
    private final int touchSlop;
    private boolean shouldHaveFlipToRefresh = true;
    /**
     * Flips begun and not yet ended. While a subclass animates, several can overlap.
     */
    private int runningFlips;
    private boolean dragging;
    private float downX;
    private float downY;

    public FlipView(Context context, boolean vertical) {
        super(context);
        this.vertical = vertical;
        // The system's minimum movement, scaled to the screen, before a move can count as a swipe.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final boolean isVertical() {
        return vertical;
    }

    public final void setShouldHaveFlipToRefresh(boolean shouldHaveFlipToRefresh) {
        this.shouldHaveFlipToRefresh = shouldHaveFlipToRefresh;
    }

    /**
     * Adds a page at index (-1 appends), built now or, with a null page, from the factory when
     * first needed. Returns its slot.
     */
    public final FlipPage3 addPage(int index, FlipPage page, FlipPageFactory factory) {
        // Leading pinned slots stay in front. For example, with two pinned pages, addPage(0, ...)
        // inserts at 2.
        int pinned = 0;
        while (pinned < pages.size() && pages.get(pinned).pinned) {
            pinned++;
        }
        // A negative index, or one past the end, appends.
        int at = index < 0 || index > pages.size() ? pages.size() : Math.max(index, pinned);
        // Inserting at or before the current index moves that index up one, so the shown page
        // stays. Into an empty list the index stays 0.
        if (!pages.isEmpty() && at <= currentViewIndex) {
            currentViewIndex++;
        }
        FlipPage3 slot = new FlipPage3(getContext(), page, factory);
        pages.add(at, slot);
        // The child index matches the list index, so children and slots stay in the same order.
        addView(slot, at, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshVisiblePages();
        return slot;
    }

    /**
     * Appends a plain view as a page.
     */
    public final FlipPage3 addPageView(View view) {
        return addPage(-1, new FlipPageView(view), null);
    }

    /**
     * Removes the page; its view is freed so it can be added again.
     */
    public final void removePageAt(int index) {
        // Throws for an index outside the pages.
        FlipPage3 slot = pages.remove(index);
        removeView(slot);
        // Detaches the page's view from its slot so it can take a new parent.
        slot.removeAllViews();
        // Removing before the current page, or removing the current last page, moves the index
        // down one. For example, with 3 pages, current 2, removing 2 gives index 1. Emptying the
        // list leaves 0.
        if (index < currentViewIndex || currentViewIndex >= pages.size()) {
            currentViewIndex = Math.max(0, currentViewIndex - 1);
        }
        refreshVisiblePages();
    }

    public final void removePageView(View view) {
        for (int i = 0; i < pages.size(); i++) {
            // Matches by identity. Only the first matching page is removed.
            if (pages.get(i).getChild() == view) {
                removePageAt(i);
                return;
            }
        }
    }

    public final int getNumberOfPages() {
        return pages.size();
    }

    public final int getCurrentViewIndex() {
        return currentViewIndex;
    }

    /**
     * Shows the page at index (kept within the pages) at once, sending no flip events.
     */
    public void setCurrentViewIndex(int index) {
        // With no pages, size minus one is -1, so the index becomes 0.
        currentViewIndex = Math.max(0, Math.min(index, pages.size() - 1));
        refreshVisiblePages();
    }

    /**
     * The current page's slot, or null without pages.
     */
    public final FlipPage3 getCurrentView() {
        // Background work reads it too (the detail reader refreshes its ads off the main thread),
        // so it looks at one snapshot of the pages while pages come and go.
        FlipPage3[] snapshot = pages.toArray(new FlipPage3[0]);
        // The index can point past a snapshot taken after a removal. It is clamped to the last
        // page instead of throwing.
        return snapshot.length == 0 ? null : snapshot[Math.min(currentViewIndex, snapshot.length - 1)];
    }

    /**
     * The view of the page at index; null out of range or while the page is not built.
     */
    public final View getViewAt(int index) {
        return index >= 0 && index < pages.size() ? pages.get(index).getChild() : null;
    }

    /**
     * A snapshot of the page at index, built first if needed.
     */
    public final FlipPage2 getPage(int index) {
        FlipPage3 slot = pages.get(index);
        // Built first so the snapshot has a view to draw.
        slot.loadChild();
        return new FlipPage2(slot);
    }

    /**
     * The page slots in order (a read-only live list).
     */
    public final List<FlipPage3> getFlippableViews() {
        return Collections.unmodifiableList(pages);
    }

    public final int getRunningFlips() {
        return runningFlips;
    }

    public final boolean isFlipping() {
        return runningFlips > 0 || dragging;
    }

    /**
     * Shows the current page, builds and readies the pages next to it and gives every built page
     * its flip state.
     */
    public final void refreshVisiblePages() {
        for (int i = 0; i < pages.size(); i++) {
            FlipPage3 slot = pages.get(i);
            // Negative before the current page, positive after it. For example, with current 3,
            // page 2 gets -1 and page 5 gets 2.
            int offset = i - currentViewIndex;
            boolean near = Math.abs(offset) <= REACH;
            if (near) {
                slot.loadChild();
            }
            // Neighbours are INVISIBLE rather than GONE, so they still take part in layout and are
            // ready when flipped to.
            slot.setVisibility(offset == 0 ? VISIBLE : near ? INVISIBLE : GONE);
            // Far pages are told too, with near false, not only the near ones.
            slot.setFlipState(near, offset);
        }
    }

    public final void flipToNext() {
        int last = pages.size() - 1;
        if (currentViewIndex < last) {
            flip(currentViewIndex + 1, FlipUtil.Direction.NEXT);
        } else if (wrapAround && last > 0) {
            flip(0, FlipUtil.Direction.NEXT);
        } else {
            // No flip happens: the index and the counts stay as they are, and only the event goes
            // out.
            sendEvent(FlipUtil.Message.FLIP_NEXT_TO_LOAD_MORE, FlipUtil.Direction.NEXT);
        }
    }

    public final void flipToPrevious() {
        // On the first page without wrapAround, nothing happens and no event is sent.
        if (currentViewIndex > 0) {
            flip(currentViewIndex - 1, FlipUtil.Direction.PREVIOUS);
        } else if (wrapAround && pages.size() > 1) {
            flip(pages.size() - 1, FlipUtil.Direction.PREVIOUS);
        }
    }

    /**
     * Flips straight to the page at index, if it is another existing page.
     */
    protected final void flipTo(int index) {
        if (index != currentViewIndex && index >= 0 && index < pages.size()) {
            flip(index, index > currentViewIndex ? FlipUtil.Direction.NEXT : FlipUtil.Direction.PREVIOUS);
        }
    }

    private void flip(int index, FlipUtil.Direction direction) {
        // Taken before the index moves, so animateFlip gets the page being left.
        FlipPage3 from = getCurrentView();
        // The counts go up before any event, so isFlipping and the app-wide count are already set
        // while FLIP_WILL_COMPLETE listeners run.
        runningFlips++;
        flipCount++;
        FlipUtil.beginAnimation();
        currentViewIndex = index;
        // The index moves and the pages refresh before FLIP_WILL_COMPLETE, so the event reports
        // the new page.
        onPageChanged();
        sendEvent(FlipUtil.Message.FLIP_WILL_COMPLETE, direction);
        animateFlip(from, direction, new FlipEndRunnable(this, direction));
    }

    final void onFlipEnded(FlipUtil.Direction direction) {
        // FLIP_FINISHED goes out while this flip still counts as running. FLIPS_IDLE follows only
        // when the last overlapping flip ends.
        sendEvent(FlipUtil.Message.FLIP_FINISHED, direction);
        runningFlips--;
        // Matches the beginAnimation in flip, one to one.
        FlipUtil.endAnimation();
        if (runningFlips == 0) {
            sendEvent(FlipUtil.Message.FLIPS_IDLE, direction);
        }
    }

    /**
     * Called when a flip has moved the current index; updates the pages.
     */
    protected void onPageChanged() {
        refreshVisiblePages();
    }

    /**
     * Shows the flip away from the page that was current; must run onEnd once done. Here at once.
     */
    protected void animateFlip(FlipPage3 from, FlipUtil.Direction direction, Runnable onEnd) {
        // Ends the flip right away, so in this class all three events are sent within the flip
        // call.
        onEnd.run();
    }

    /**
     * Drops the swipe in progress.
     */
    public void stopFlipping() {
        dragging = false;
    }

    private void sendEvent(FlipUtil.Message message, FlipUtil.Direction direction) {
        // Index and page are those after the move, for every message.
        FlipEvent event = new FlipEvent(message, direction, currentViewIndex, getCurrentView());
        flipEvents.onEvent(event);
        FlipUtil.flipEvents.onEvent(event);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        viewWidth = width;
        viewHeight = height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            // Half the length of the flip axis.
            float half = (vertical ? viewHeight : viewWidth) / 2f;
            // The touch point measured from the centre, clamped to plus or minus half. For
            // example, with width 1000, a touch at x 900 gives an anchor of 400.
            flipAnchor = Math.max(-half, Math.min(half, (vertical ? downY : downX) - half));
            // Reset for every gesture, so nothing carries over from the last swipe.
            flipOffset = 0f;
            dragging = false;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDragIfSwiping(event);
        }
        // Once a swipe is recognised, the rest of the gesture is taken from the children.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                startDragIfSwiping(event);
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    dragging = false;
                    // Positive when the finger went up (or left): towards the next page.
                    float travel = vertical ? downY - event.getY() : downX - event.getX();
                    // Twice the anchor's distance from the centre, but at least a quarter of the
                    // view. A flip needs half of it: with width 1000 and anchor 400 that is 400
                    // px, and with anchor 0 it is 125 px.
                    float span = Math.max(2 * Math.abs(flipAnchor), (vertical ? viewHeight : viewWidth) / 4f);
                    if (travel >= span / 2) {
                        flipToNext();
                    } else if (-travel >= span / 2) {
                        flipToPrevious();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        // Always true, so this view keeps receiving the gesture after ACTION_DOWN.
        return true;
    }

    private void startDragIfSwiping(MotionEvent event) {
        float along = Math.abs(vertical ? event.getY() - downY : event.getX() - downX);
        float across = Math.abs(vertical ? event.getX() - downX : event.getY() - downY);
        // Dragging starts only after moving past the slop, and more along the flip axis than
        // across it. Once started, it lasts until up, cancel or stopFlipping.
        if (!dragging && along > touchSlop && along > across) {
            dragging = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Clears the drag so isFlipping does not stay true after the view leaves the window.
        stopFlipping();
        super.onDetachedFromWindow();
    }

    /**
     * Ends a flip once its animation is done.
     */
    static final class FlipEndRunnable implements Runnable {
        /**
         * Must run exactly once per flip. Each run lowers the running count and ends one app-wide
         * animation.
         */
        final FlipView view;
        final FlipUtil.Direction direction;

        FlipEndRunnable(FlipView view, FlipUtil.Direction direction) {
            this.view = view;
            this.direction = direction;
        }

        @Override
        public final void run() {
            view.onFlipEnded(direction);
        }
    }
}

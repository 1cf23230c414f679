package flipboard.app.flipping;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import flipboard.toolbox.lifecycle.ResponseSubscriber;

/**
 * The flip view of the section feed and of first-run. Its flips are animated: a snapshot of the
 * page being left, tagged "fake", lies over the new page and slides away; it is dropped when the
 * flips go idle. Adds replacing pages, refreshing them, jumps to the first and last page, and a
 * renderer that runs queued work once the flips are done.
 */
public class FlipPageHost extends FlipView {
    private final FlipAnimator renderer = new FlipAnimator(this);

    public FlipPageHost(Context context, boolean vertical) {
        super(context, vertical);
    }

    public final FlipAnimator getRenderer() {
        return renderer;
    }

    /**
     * Puts a page (built now, or from the factory when first needed) in the slot at index, keeping
     * the current index; an index past the end appends.
     */
    public final void setPage(int index, FlipPage page, FlipPageFactory factory) {
        if (index >= pages.size()) {
            addPage(-1, page, factory);
            return;
        }
        FlipPage3 old = pages.get(index);
        // The old slot lets go of its page's view, so that view can take a new parent later.
        removeView(old);
        old.removeAllViews();
        FlipPage3 slot = new FlipPage3(getContext(), page, factory);
        pages.set(index, slot);
        addView(slot, index, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        refreshVisiblePages();
    }

    /**
     * Lays out and redraws every built page again and gives each its flip state anew.
     */
    public final void refreshPages() {
        for (FlipPage3 slot : pages) {
            slot.needsLayout = true;
            slot.needsRefresh = true;
        }
        invalidateFrom(0);
    }

    /**
     * Redraws the pages from index on, laying out those that need it.
     */
    public final void invalidateFrom(int index) {
        // A negative index starts at 0.
        for (int i = Math.max(0, index); i < pages.size(); i++) {
            FlipPage3 slot = pages.get(i);
            if (slot.needsLayout) {
                slot.requestLayout();
            }
            slot.invalidate();
        }
        refreshVisiblePages();
    }

    /**
     * Called when a page's content got loaded; readies the pages again.
     */
    public final void onChildLoaded() {
        refreshVisiblePages();
    }

    public final void flipToTop() {
        flipTo(0);
    }

    /**
     * Flips to the last page and returns its index.
     */
    public final int flipToEnd() {
        // With no pages, this is -1.
        int last = pages.size() - 1;
        flipTo(last);
        return last;
    }

    @Override
    protected void animateFlip(FlipPage3 from, FlipUtil.Direction direction, Runnable onEnd) {
        // A page with no size gives no snapshot, and the flip ends at once without animation.
        Bitmap snapshot = from != null ? new FlipPage2(from).createBitmap(null) : null;
        if (snapshot == null) {
            onEnd.run();
            return;
        }
        ImageView fake = new ImageView(getContext());
        fake.setTag("fake");
        fake.setImageBitmap(snapshot);
        addView(fake, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Each flip subscribes its own dropper, which removes one "fake" view on the next
        // FLIPS_IDLE.
        flipEvents.filterEvents(FlipUtil.Message.FLIPS_IDLE).subscribe(new FakeViewDropper(this));
        renderer.animate(fake, direction, onEnd);
    }

    /**
     * Drops a snapshot left by a flip and frees its bitmap; null is ignored.
     */
    final void handleFakeView(View fake) {
        if (fake != null) {
            // The bitmap came from a snapshot made only for this view, so it is recycled once the
            // view is gone.
            removeView(fake);
            ((BitmapDrawable) ((ImageView) fake).getDrawable()).getBitmap().recycle();
        }
    }

    /**
     * Also ends the running flip animations.
     */
    @Override
    public void stopFlipping() {
        super.stopFlipping();
        // Ending the animations fires their end listeners, so each running flip's onEnd still
        // runs.
        renderer.stop();
    }

    /**
     * One-shot subscriber: on the first value it hands the view tagged "fake" to the host, then
     * unsubscribes, so later values are ignored.
     */
    static final class FakeViewDropper extends ResponseSubscriber {
        final FlipPageHost host;

        FakeViewDropper(FlipPageHost host) {
            this.host = host;
        }

        @Override
        public final void onNext(Object o) {
            // findViewWithTag may return null when no such view is attached, so handleFakeView can
            // receive null.
            View fakeView = this.host.findViewWithTag("fake");
            this.host.handleFakeView(fakeView);
            unsubscribe();
        }
    }
}

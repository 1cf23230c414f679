package flipboard.app.flipping;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One page slot of a FlipView: a container holding the page's view. A page added as a factory
 * gets its view on the first loadChild. The flip view sets visible (the page is current or next
 * to it) and hands the flip state to the FlipListener views inside whenever it changes, or on the
 * next update once needsRefresh is set. A pinned page keeps its place: pages are never inserted
 * before it.
 */
public final class FlipPage3 extends FrameLayout {
    public boolean loaded;
    public long loadTime;
    public long createTime;
    public boolean needsLayout;
    public boolean needsRefresh;
    public boolean visible;
    public boolean pinned;
    private FlipPage page;
    private FlipPageFactory factory;
    /**
     * MIN_VALUE matches no real offset, so the first visible state always counts as a change.
     */
    private int offset = Integer.MIN_VALUE;

    FlipPage3(Context context, FlipPage page, FlipPageFactory factory) {
        super(context);
        this.page = page;
        this.factory = factory;
        createTime = System.currentTimeMillis();
        if (page != null) {
            loadChild();
        }
    }

    /**
     * The page's view, or null while a factory page is not built yet.
     */
    public final View getChild() {
        return page != null ? page.getView() : null;
    }

    /**
     * Builds the page from its factory if needed and puts its view in this slot.
     */
    public final void loadChild() {
        // The factory is dropped once used, so the page is built at most once.
        if (page == null && factory != null) {
            page = factory.createFlipView();
            factory = null;
        }
        View child = getChild();
        // A view that already has a parent is not added again; loaded and the flags are set only
        // on a real add.
        if (child != null && child.getParent() == null) {
            addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            loaded = true;
            needsLayout = true;
            needsRefresh = true;
            loadTime = System.currentTimeMillis();
        }
    }

    final void setFlipState(boolean visible, int offset) {
        // Pages out of reach are told only when they leave it, not on every flip.
        boolean changed = visible != this.visible || (visible && offset != this.offset);
        this.visible = visible;
        this.offset = offset;
        View child = getChild();
        // A child not attached to this slot is skipped and keeps needsRefresh, so it gets the
        // state on a later update.
        if ((changed || needsRefresh) && child != null && child.getParent() == this) {
            needsRefresh = false;
            FlipUtil.prepareForDrawing(child, visible, offset);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared after each layout, so invalidateFrom requests layout only for pages marked
        // since.
        needsLayout = false;
    }
}

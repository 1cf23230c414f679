/*
 * Holds one feed item for a detail page. A subclass names a layout and calls inflateLayout, which
 * adds that layout as children and then runs the setUpViews hook. Every child is then laid out to
 * fill the view.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.app.flipping.FlipPage3;
import flipboard.gui.ContainerView;
import flipboard.model.FeedItem;

public abstract class BaseFeedItemView
		extends DetailView {
	public final FeedItem feedItem;

	protected BaseFeedItemView(Context context, FeedItem feedItem) {
		super(context);
		this.feedItem = feedItem;
	}

	@Override
	public FeedItem getItem() {
		return feedItem;
	}

	protected abstract int getLayoutId();

	protected final void inflateLayout() {
		int id = getLayoutId();
		View.inflate(getContext(), id, this);
		setUpViews();
	}

	protected void setUpViews() {}

	/**
	 * Uses the enclosing FlipPage3's visible flag; with any other parent, or none, the page counts
	 * as visible.
	 */
	public final boolean isPageVisible() {
		if (getParent() instanceof FlipPage3) {
			return ((FlipPage3) getParent()).visible;
		}
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		for (int i = getChildCount(); --i >= 0; ) {
			getChildAt(i).layout(0, 0, right - left, bottom - top);
		}
	}
}

package flipboard.gui.item;

import flipboard.model.SidebarGroup;

/**
 * A holder that also takes a SidebarGroup to show as its pagebox.
 */
public interface PageboxFeedItemHolder extends FeedItemHolder {
	void setPagebox(SidebarGroup pagebox);
}

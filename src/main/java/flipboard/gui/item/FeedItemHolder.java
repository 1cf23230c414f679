/*
 * Contract for views that bind a feed item within a section.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface FeedItemHolder {
	void bindItem(Section section, FeedItem feedItem);
	FeedItem getItem();
}

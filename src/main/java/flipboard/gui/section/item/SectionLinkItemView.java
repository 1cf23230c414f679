/*
 * Binds a section-link item: the linked section's title when it has one, the item's description,
 * and an empty author line.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * An item that links to another section: the section's title and description over its image.
 */
public class SectionLinkItemView extends PostItemPhone {

    public SectionLinkItemView(Context context) {
        super(context);
    }

    public SectionLinkItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No can-full-bleed flag gates this, unlike PostItemView; the value applies at once.
     */
    public void setIsFullBleed(boolean isFullBleed) {
        fullBleed = isFullBleed;
        requestLayout();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // Otherwise the title view keeps what the superclass bind set.
        if (item.section != null && item.section.title != null) {
            setText(titleView, item.section.title);
        }
        setText(excerptView, item.description);
        setText(authorView, null);
    }
}

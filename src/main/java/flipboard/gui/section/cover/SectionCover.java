package flipboard.gui.section.cover;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The cover page of a section: the cover item's image fills the page, with the section's title
 * and the cover's own title on it.
 */
public class SectionCover extends PostItemPhone {

    public SectionCover(Context context) {
        this(context, null);
    }

    public SectionCover(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super so chooseLayout picks FULL_BLEED for an item with an image, unless a
        // layout was preferred or fixed.
        fullBleed = true;
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // Without a section title the card keeps what super.bindItem set. With one, the item's
        // title moves to the excerpt line.
        if (section != null && section.getTitle() != null) {
            setText(titleView, section.getTitle());
            setText(excerptView, item.getTitle());
        }
    }
}

package flipboard.gui.item;

import android.content.Context;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The first story of the home feed's cover page: its image fills the area (when fullBleed) with
 * the title over it, and on the home feed cover the section's name heads it.
 */
public class HomeFeedCoverItem extends PostItemPhone {
    public boolean homeFeedCover;

    public HomeFeedCoverItem(Context context) {
        super(context);
    }

    public void setItem(Section section, FeedItem item) {
        bindItem(section, item);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // Runs after super, so on the home feed cover, and only when there is a section, the
        // section's title replaces the excerpt.
        if (homeFeedCover && section != null) {
            setText(excerptView, section.getTitle());
        }
    }
}

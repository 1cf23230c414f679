package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.service.Section;

import java.util.Collections;

/**
 * Makes the group of the page that ends a section's feed (back to the top); it holds no items.
 */
public final class GroupBuilder {

    private GroupBuilder() {
    }

    public static Group buildCoverGroup(Section section) {
        SectionFragment.templateLog.info("End page for %s", section.getTitle());
        // With no items, this group fails isValid even though it has a template.
        return new Group(Collections.<FeedItem>emptyList(), Grouper.getOneUpTemplate());
    }
}

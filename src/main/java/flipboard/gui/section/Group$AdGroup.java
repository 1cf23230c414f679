package flipboard.gui.section;

import flipboard.model.FeedItem;
import flipboard.model.SectionPageTemplate;
import flipboard.service.AdResult;

import java.util.Collections;

/**
 * The group of a full-page ad: the ad's placeholder item and the ad to show. Ad groups are never
 * saved with the section's pages.
 */
public final class Group$AdGroup extends Group {
    public final AdResult adResult;

    Group$AdGroup(FeedItem item, SectionPageTemplate template, AdResult adResult) {
        super(Collections.singletonList(item), template);
        this.adResult = adResult;
    }
}

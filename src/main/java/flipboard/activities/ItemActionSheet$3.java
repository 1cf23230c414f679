package flipboard.activities;

import flipboard.model.FeedItem;
import flipboard.service.ResultObserver;
import flipboard.service.Section;
import flipboard.util.CoverPromotionService;

/**
 * Hears whether the server made an item its magazine's cover; the answer is only logged.
 */
final class ItemActionSheet$3 implements ResultObserver {
    final Section section;
    final FeedItem item;

    ItemActionSheet$3(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public final void notifySuccess(Object result) {
        CoverPromotionService.log.info("%s is now the cover of %s", item.id, section.descriptor.remoteid);
    }

    @Override
    public final void notifyFailure(String message) {
        CoverPromotionService.log.warning("making %s the cover of %s failed: %s", item.id, section.descriptor.remoteid, message);
    }
}

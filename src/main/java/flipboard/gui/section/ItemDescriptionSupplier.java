/*
 * Supplies a crash-context description for one feed item by serializing the whole item to JSON on
 * request.
 */
package flipboard.gui.section;

import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.CrashContext;

final class ItemDescriptionSupplier extends CrashContext {
    private final FeedItem item;

    ItemDescriptionSupplier(FeedItem item) {
        this.item = item;
    }

    @Override
    public final String getDescription() {
        return JsonUtils.toJson(item);
    }
}

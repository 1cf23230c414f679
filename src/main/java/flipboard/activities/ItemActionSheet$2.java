package flipboard.activities;

import flipboard.app.R;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.ResultObserver;
import flipboard.service.Section;
import flipboard.util.Log;

/**
 * Hears the server take an item out of a magazine; then, on the main thread, the item leaves the
 * section and its card in the feed gives way to the removed notice.
 */
final class ItemActionSheet$2 implements ResultObserver, Runnable {
    final Section section;
    final FeedItem item;

    ItemActionSheet$2(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public final void notifySuccess(Object result) {
        FlipboardManager.instance.runOnUiThread(this);
    }

    @Override
    public final void notifyFailure(String message) {
        Log.main.warning("removing %s from %s failed: %s", item.id, section.descriptor.remoteid, message);
    }

    @Override
    public final void run() {
        section.items.remove(item);
        FlipboardManager.instance.user.uiBus.onEvent(new ItemHiddenMessage(item, R.string.removed_item_text));
    }
}

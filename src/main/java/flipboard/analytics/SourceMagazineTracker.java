package flipboard.analytics;

import flipboard.model.FeedItem;

/**
 * Remembers when the last item with a source magazine was recorded.
 */
public final class SourceMagazineTracker {
    public static long lastSourceMagazineTime;
    public static String lastItemId;

    public static void recordSourceMagazine(FeedItem item) {
        if (item == null || item.sourceMagazineURL == null) {
            // Only the time is cleared; lastItemId keeps its previous value.
            lastSourceMagazineTime = 0;
            return;
        }
        lastSourceMagazineTime = System.currentTimeMillis();
        lastItemId = item.id;
    }
}

package flipboard.service;

import flipboard.model.FeedItem;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Decides which feed items the app can show, and counts the cached bytes served to article pages
 * by kind of content.
 */
public final class FeedItemFilter {
    /**
     * Atomic, so callers on any thread can add to them without a lock. Each kind of content has a
     * count and a byte total beside it.
     */
    public static final AtomicInteger flipmagCount = new AtomicInteger();
    public static final AtomicLong flipmagBytes = new AtomicLong();
    public static final AtomicInteger rssCount = new AtomicInteger();
    public static final AtomicLong rssBytes = new AtomicLong();
    public static final AtomicInteger imageCount = new AtomicInteger();
    public static final AtomicLong imageBytes = new AtomicLong();
    public static final AtomicInteger otherCount = new AtomicInteger();
    public static final AtomicLong otherBytes = new AtomicLong();

    private FeedItemFilter() {
    }

    /**
     * An item is shown when it has a type; a native ad also needs the item it stands for.
     */
    public static boolean isSupported(FeedItem item) {
        if (item == null || item.type == null) {
            return false;
        }
        // A native ad without refersTo has nothing to stand for, so it is dropped. Any other typed
        // item passes.
        return !item.isNativeAd() || item.refersTo != null;
    }

    /**
     * A supported item that can also be looked up again by its id.
     */
    public static boolean isValid(FeedItem item) {
        // Stricter than isSupported: an item without an id fails here even though it can be shown.
        return isSupported(item) && item.id != null;
    }

    /**
     * The item itself when it can be shown, else null.
     */
    public static FeedItem filter(FeedItem item) {
        return isSupported(item) ? item : null;
    }
}

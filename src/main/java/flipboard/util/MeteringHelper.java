package flipboard.util;

import android.content.Context;
import android.content.SharedPreferences;

import flipboard.app.R;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The metering of partner services: of a service's metered items a reader without a full
 * subscription gets {@code meteringMaxArticleCountPerSession} free ones per session (30 days from
 * the first counted read), each item counted once. The counts are kept in the preferences.
 */
public final class MeteringHelper {
    /**
     * 30 days = 2,592,000,000 ms. The 30L keeps the product in long; in int it would overflow.
     */
    static final long SESSION_MILLIS = 30L * 24 * 60 * 60 * 1000;

    /** What a reader may see of an item. */
    public enum AccessType {
        /** All of it: the item is not metered, or the reader subscribes. */
        FULL,
        /** All of it, as one of the free items of the session. */
        COUNTED,
        /** Nothing: the free items of the session are used up. */
        NONE
    }

    /** How a reader left a metering page. */
    public enum ExitPath {
        cancel, readArticle
    }

    /** The kinds of metering page, as usage events name them. */
    public enum MeteringViewUsageType {
        roadblockPage, interstitialPage
    }

    private MeteringHelper() {
    }

    public static AccessType getAccessType(Context context, FeedItem item) {
        ConfigService service = meteredService(item);
        if (service == null) {
            return AccessType.FULL;
        }
        Set<String> counted = countedItems(service.id);
        // Counted items stay readable at the limit. With 3 free items and 3 counted, those 3 are
        // COUNTED and any other item is NONE.
        if (counted.contains(item.id) || counted.size() < service.meteringMaxArticleCountPerSession) {
            return AccessType.COUNTED;
        }
        return AccessType.NONE;
    }

    /**
     * Counts the item as read when it is metered and not counted yet in this session.
     */
    public static void trackItemView(Context context, FeedItem item) {
        ConfigService service = meteredService(item);
        // An item without an id cannot be counted, so it is skipped.
        if (service == null || item.id == null) {
            return;
        }
        Set<String> counted = countedItems(service.id);
        // Nothing more is stored once the limit is reached. add is false for an item already
        // counted, so each item counts once.
        if (counted.size() < service.meteringMaxArticleCountPerSession && counted.add(item.id)) {
            SharedPreferences.Editor editor = prefs().edit().putStringSet(key(service.id, "items"), counted);
            // The first item of a session starts its 30 days.
            if (counted.size() == 1) {
                editor.putLong(key(service.id, "start"), System.currentTimeMillis());
            }
            editor.apply();
        }
    }

    /**
     * How many free items of the service were read in this session.
     */
    public static int getArticleCount(Context context, String serviceId) {
        return countedItems(serviceId).size();
    }

    /**
     * The text of the interstitial: items read, items free and the service's name fill it.
     */
    public static String getPaywallFormat(ConfigService service) {
        // Null when the service gives no free items.
        return service.meteringMaxArticleCountPerSession > 0 ? string(R.string.metering_paywall_format) : null;
    }

    /**
     * The roadblock's count line: the free items (twice) and the service's name fill it.
     */
    public static String getReadCountFormat(ConfigService service) {
        return service.meteringMaxArticleCountPerSession > 0 ? string(R.string.metering_read_count_format) : null;
    }

    /**
     * The roadblock's explanation: the number of free items fills it.
     */
    public static String getExplanationFormat(ConfigService service) {
        return service.meteringMaxArticleCountPerSession > 0 ? string(R.string.metering_explanation_format) : null;
    }

    /**
     * The item's metered service, or null when the item is free to the reader.
     */
    private static ConfigService meteredService(FeedItem item) {
        if (item == null || !item.meteringEnabled || item.contentService == null) {
            return null;
        }
        ConfigService service = FlipboardManager.instance.getConfigService(item.contentService);
        if (service == null || service.meteringMaxArticleCountPerSession <= 0) {
            return null;
        }
        Account account = FlipboardManager.instance.user.getAccount(service.id);
        // A reader with an entitled account on the service is not metered.
        return account != null && account.isEntitled() ? null : service;
    }

    private static Set<String> countedItems(String serviceId) {
        SharedPreferences prefs = prefs();
        long start = prefs.getLong(key(serviceId, "start"), 0);
        // A start of 0 (none stored) or an expired session gives an empty set. The stale entries
        // stay stored until the next counted item overwrites them and sets a new start.
        if (System.currentTimeMillis() - start > SESSION_MILLIS) {
            return new HashSet<>();
        }
        // A copy, since the set getStringSet returns must not be modified.
        return new HashSet<>(prefs.getStringSet(key(serviceId, "items"), new HashSet<String>()));
    }

    private static String key(String serviceId, String name) {
        // key("svc", "items") gives "metering_svc_items".
        return "metering_" + serviceId + "_" + name;
    }

    private static SharedPreferences prefs() {
        return FlipboardManager.instance.prefs;
    }

    private static String string(int resId) {
        return FlipboardManager.instance.appContext.getString(resId);
    }
}

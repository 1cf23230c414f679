/*
 * Keeps one shared manager that feeds the Small and Medium home-screen widgets from the signed-in
 * user's cover-stories section. It observes that section, the app-wide manager for section resets,
 * and network connectivity, and these events lead to rebuildItems, which fills a shuffled list of
 * usable items, and refreshWidgets, which broadcasts an update to each widget id. Widgets then
 * call getNextItem, which steps through that shared list separately for each widget id and waits
 * for the item's images. The widget count and update interval live in the "widget_state"
 * preferences. AlarmReceiver handles the repeating alarm and the boot broadcast by refreshing
 * cover stories and rescheduling.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseIntArray;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.CrashContext;
import flipboard.service.FeedItemFilter;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$SectionsAndAccountMessage;
import flipboard.service.Section;
import flipboard.service.SectionFetcher;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.hockeyapp.android.ExceptionHandler;

import rx.functions.Action1;

public final class FlipboardWidgetManager implements Observer {
    static final Log log = Log.getLog("widget");
    /**
     * Created lazily by getInstance under the class lock and kept for the life of the process.
     */
    static FlipboardWidgetManager instance;
    /**
     * -1 means the widgets have not been counted yet. saveWidgetCount stores 0 by removing the
     * key, so a later instance reads -1 again and AlarmReceiver recounts.
     */
    int widgetCount = -1;
    /**
     * Maps a widget id to the index it showed last. rebuildItems clears it, so every widget starts
     * over on the new list.
     */
    SparseIntArray rotation;
    final Context context;
    final SharedPreferences prefs;
    /**
     * Set by an EXCEPTION message and cleared by the next END_UPDATE, which then skips the
     * rebuild.
     */
    boolean sectionFailed;
    /**
     * Cleared, filled and read under this object's lock in rebuildItems and getNextItem.
     */
    ArrayList<WidgetItem> items;
    Section section;
    boolean refreshPending;

    @Override
    public final void update(Object first, Object second, Object third) {
        Section source = (Section) first;
        Section.Message message = (Section.Message) second;
        log.debug("section update: %s -> %s, status=%s", source, message, this.sectionFailed);
        if (source == this.section) {
            if (message == Section.Message.EXCEPTION) {
                this.sectionFailed = true;
                return;
            }
            if (message == Section.Message.END_UPDATE) {
                if (this.sectionFailed) {
                    this.sectionFailed = false;
                } else {
                    if (source.hasItems()) {
                        rebuildItems(source);
                    }
                }

                // Runs on every END_UPDATE, failed or not, so widgets redraw and the next alarm
                // moves a full interval away.
                refreshWidgets();
                resetAlarm();
            }
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized FlipboardWidgetManager getInstance() {
        if (instance == null) {
            instance = new FlipboardWidgetManager(FlipboardApplication.instance);
        }
        return instance;
    }

    private FlipboardWidgetManager(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
        this.items = new ArrayList();
        this.rotation = new SparseIntArray();
        this.widgetCount = this.prefs.getInt("widget_count", -1);
        User user = FlipboardManager.instance.user;
        this.section = user.coverStories;
        // Without a valid uid the section is assigned but not observed or loaded.
        // UserSwitchObserver swaps it in later.
        if (user.hasValidUid()) {
            this.section.addObserver(this);
            if (FlipboardManager.instance.user.hasValidUid()) {
                // StoredItemsAction fetches from the network when nothing is stored, and otherwise
                // rebuilds and refreshes at once.
                this.section.loadStoredItems().subscribe(new StoredItemsAction(this));
            } else if (FlipboardManager.instance.crashReportingEnabled) {
                ExceptionHandler.saveException(new IllegalStateException("FlipboardWidgetManager tried to get section items for an anonymous user"), new CrashContext());
            }
        }
        // Registered whatever the uid, so a later RESET_SECTIONS can attach the new user's
        // section.
        FlipboardManager.instance.addObserver(new UserSwitchObserver(this));

        NetworkManager.instance.addObserver(new Observer() {
            @Override
            public final void update(Object first, Object second, Object third) {
                // The second argument is the connected flag. Offline, isAvailable rejects uncached
                // images, so a rebuild can leave the list empty; this retries once the network
                // returns, if the user is signed in.
                if ((((Boolean) second).booleanValue()) &&
                        (FlipboardWidgetManager.this.items.isEmpty()) && (FlipboardWidgetManager.isUserReady())) {
                    FlipboardWidgetManager.this.rebuildItems(FlipboardWidgetManager.this.section);
                    FlipboardWidgetManager.this.refreshWidgets();
                }
            }
        });
    }

    /**
     * Sums the widget ids bound to both provider classes and stores the total. AlarmReceiver uses
     * it when the count is still unknown.
     */
    final void countWidgets() {
        Class[] providers = {FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};

        int count = 0;
        // The bound of 2 must match the length of providers.
        for (int index = 0; index < 2; index++) {
            Class provider = providers[index];
            int[] ids = AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, provider));
            count += ids.length;
        }

        saveWidgetCount(count);
    }

    private void saveWidgetCount(int count) {
        // A negative count is clamped to 0, and the preferences are written only when the value
        // changes.
        int value = Math.max(0, count);
        if (this.widgetCount != value) {
            log.debug("widget count=%d", value);
            this.widgetCount = value;
            if (this.widgetCount == 0) {
                this.prefs.edit().remove("widget_count").apply();
            } else {
                this.prefs.edit().putInt("widget_count", this.widgetCount).apply();
            }
        }
    }

    static boolean isUserReady() {
        return FlipboardManager.instance.user.isSignedIn();
    }

    /**
     * Sends one APPWIDGET_UPDATE broadcast per widget id, each aimed at its own provider with a
     * one-element id array. For example, two small widgets and one medium widget give three
     * broadcasts, and the method returns 3, which is also stored as the widget count.
     */
    public final int refreshWidgets() {
        int count = 0;
        Class[] providers = new Class[]{FlipboardWidgetSmall.class, FlipboardWidgetMedium.class};
        for (int index = 0; index < providers.length; index++) {
            Class provider = providers[index];
            for (int id : AppWidgetManager.getInstance(this.context).getAppWidgetIds(new ComponentName(this.context, provider))) {
                log.debug("update widget %s, %d", provider.getName(), id);
                Intent intent = new Intent(this.context, provider);
                intent.putExtra("appWidgetIds", new int[]{id});
                intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
                this.context.sendBroadcast(intent);
                ++count;
            }
        }
        saveWidgetCount(count);

        return count;
    }

    /**
     * Asks the section to load its items before handing it out. A null section is returned as is.
     */
    public final synchronized Section getSection() {
        if (this.section != null) {
            this.section.ensureItemsLoaded();
        }
        return this.section;
    }

    /**
     * Depth-first and order-preserving: each group is replaced by its leaf items, including those
     * of nested groups.
     */
    private static void flattenItems(List<FeedItem> dest, List<FeedItem> source) {
        for (FeedItem item : source) {
            if (item.isGroup()) {
                flattenItems(dest, item.items);
            } else {
                dest.add(item);
            }
        }
    }

    public final boolean hasWidgetItems() {
        return !this.items.isEmpty();
    }

    /**
     * Both collections are cleared first, so when the section has no item list the widgets end up
     * with nothing to show.
     */
    public final synchronized void rebuildItems(Section section) {
        this.items.clear();
        this.rotation.clear();

        int maxWidgetItems = FlipboardManager.instance.getConfigSetting().maxNumberWidgetItems;

        ArrayList<FeedItem> itemsIn = new ArrayList<FeedItem>();

        List<FeedItem> coverItems = section.items;
        if (coverItems != null) {
            flattenItems(itemsIn, coverItems);
            boolean full = false;
            // Items are taken in feed order until maxWidgetItems usable ones are found. With a
            // maximum of 10, scanning stops right after the tenth accepted item. The limit is
            // tested only after an add, so a maximum of 0 or less still admits one item.
            for (int index = 0; index < itemsIn.size() && !full; index++) {
                FeedItem src = itemsIn.get(index);
                if (FeedItemFilter.isValid(src)) {
                    WidgetItem widgetItem = new WidgetItem(src);
                    // An item must have an image, be non-NSFW and not be muted for cover stories.
                    // Its image must also be over 200 px wide, and for an album that is measured
                    // on the first child when that child has an image, else on the album's own.
                    // It may also be dropped when the config enables the hide-on-cover rule.
                    boolean usable = (!widgetItem.item.hideOnCover || !FlipboardManager.instance.getConfigSetting().useHideOnCoverForWidget) && widgetItem.item.nsfw == 0 && widgetItem.item.getImage() != null && (FlipboardManager.instance.user == null || !FlipboardManager.instance.user.isItemMuted(widgetItem.item, "auth/flipboard/coverstories")) && (
                            (widgetItem.item.isAlbum() && widgetItem.item.items != null && !widgetItem.item.items.isEmpty() && widgetItem.item.items.get(0).getImage() != null && widgetItem.item.items.get(0).getImage().original_width > 200 && widgetItem.imageUrl != null) ? WidgetItem.isAvailable(widgetItem.imageUrl) :
                                    (widgetItem.item.getImage().original_width > 200 && widgetItem.imageUrl != null && widgetItem.item.nsfw == 0 && WidgetItem.isAvailable(widgetItem.imageUrl)));
                    if (usable) {
                        this.items.add(widgetItem);
                        full = this.items.size() >= maxWidgetItems;
                    }
                }
            }

            // Shuffled so the widgets do not show the items in feed order.
            Collections.shuffle(this.items);
        }
    }

    /**
     * Returns null when the list is empty. The index starts from 0 for an unseen id, so with five
     * items a widget sees positions 1, 2, 3, 4, 0, 1 and so on.
     */
    public final WidgetItem getNextItem(int id) {
        WidgetItem item = null;
        int i = 0;
        // The item is picked under the lock that rebuildItems holds while it clears and refills
        // the list; the wait for its images below is outside it.
        synchronized (this) {
            if (!this.items.isEmpty()) {
                i = (rotation.get(id) + 1) % this.items.size();
                this.rotation.put(id, i);
                item = this.items.get(i);
            }
        }
        if (item != null) {
            // Waits up to 60 s for the image and avatar. The result is not checked, so the item is
            // returned even if its downloads did not finish.
            item.load(60000);
            log.debug("Getting NEXT Item at pos %d for widget-%d: %s", i, id, item.item.getTitle());
            return item;
        }
        return null;
    }

    /**
     * Returns -1 when nothing is stored. Zero or negative values pass through unchanged, and
     * scheduleAlarm treats them as "cancel". Values of 3,600,000 or more are taken as milliseconds
     * already.
     */
    public final long getUpdateInterval() {
        int interval = this.prefs.getInt("widget_updates", -1);
        // A positive value below 3,600,000 is in seconds and is returned multiplied by 1000. For
        // example, 900 gives 900000. The stored value is left as it is, so every read returns the
        // same interval.
        if (interval > 0 && interval < (1000 * 60 * 60)) {
            interval = 1000 * interval;
        }
        return interval;
    }

    /**
     * The argument sets only the delay before the first trigger. The repeat period and the choice
     * between scheduling and cancelling come from the stored interval.
     */
    public final void scheduleAlarm(long interval) {
        log.info("resetAlarm at %,dms, save=%s");
        AlarmManager manager = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this.context, AlarmReceiver.class);
        intent.setAction("widget_alarm_update");
        // The fixed request code and FLAG_CANCEL_CURRENT make every call address the same
        // PendingIntent. Scheduling replaces the earlier alarm, and cancel removes it.
        PendingIntent operation = PendingIntent.getBroadcast(this.context, 8276, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        long pollFrequencyMillis = getUpdateInterval();
        if (pollFrequencyMillis > 0) {
            // ELAPSED_REALTIME does not wake the device. The interval argument
            // delays only the first trigger, and after that the stored frequency is used.
            manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pollFrequencyMillis, operation);
        } else {
            manager.cancel(operation);
        }
    }

    /**
     * Uses the stored interval as both the first delay and the period.
     */
    public final void resetAlarm() {
        scheduleAlarm(getUpdateInterval());
    }

    /**
     * Sets the app entry point to "widget", then submits a tap event built from the intent's
     * widget extras and the given ids. Partner id and URL are added only when an item is passed.
     * Afterwards the widget-specific extras are removed from the caller's intent in place.
     */
    public static void trackWidgetTap(Intent intent, String sectionIdentifier, String itemId, FeedItem feedItem) {
        FlipboardManager.instance.entryPoint = "widget";
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.tap, UsageEvent.EventCategory.widget)
                .set(UsageEvent.CommonEventData.type, intent.getStringExtra(FlipboardWidget.widgetTypeExtra))
                .set(UsageEvent.CommonEventData.method, intent.getStringExtra(FlipboardWidget.widgetTapTypeExtra))
                .set(UsageEvent.CommonEventData.section_id, sectionIdentifier)
                .set(UsageEvent.CommonEventData.item_id, itemId);
        if (feedItem != null) {
            event.set(UsageEvent.CommonEventData.item_partner_id, feedItem.partnerID);
            event.set(UsageEvent.CommonEventData.url, feedItem.sourceURL);
        }
        event.submit();
        intent.removeExtra("launch_from");
        intent.removeExtra(FlipboardWidget.widgetTypeExtra);
        intent.removeExtra(FlipboardWidget.widgetTapTypeExtra);
        intent.removeExtra("extra_opened_from_widget");
    }

    /**
     * Opens the same preferences file as the constructor without needing the singleton.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
    }

    /**
     * On RESET_SECTIONS, moves the manager's observation from the old section to the current
     * user's cover stories, rebuilds the list and resets the alarm. Widgets are not redrawn here;
     * that waits for the section's next END_UPDATE.
     */
    static final class UserSwitchObserver implements Observer {
        final FlipboardWidgetManager manager;

        UserSwitchObserver(FlipboardWidgetManager manager) {
            this.manager = manager;
        }

        @Override
        public final void update(Object first, Object second, Object third) {
            if ((FlipboardManager$SectionsAndAccountMessage) second == FlipboardManager$SectionsAndAccountMessage.RESET_SECTIONS) {
                this.manager.section.removeObserver(this.manager);
                this.manager.section = FlipboardManager.instance.user.coverStories;
                this.manager.section.addObserver(this.manager);
                FlipboardWidgetManager.log.debug("switch user/section: %s", this.manager.section);
                this.manager.rebuildItems(this.manager.section);
                this.manager.resetAlarm();
            }
        }
    }

    static final class StoredItemsAction implements Action1 {
        final FlipboardWidgetManager manager;

        StoredItemsAction(FlipboardWidgetManager manager) {
            this.manager = manager;
        }

        @Override
        public final void call(Object result) {
            // The result is the list of stored items. When it is empty, a fetch is started and its
            // END_UPDATE later reaches update().
            if (((List) result).isEmpty()) {
                this.manager.section.fetch(false, null, null);
            } else {
                this.manager.rebuildItems(this.manager.section);
                this.manager.refreshWidgets();
            }
        }
    }

    /**
     * Acts only when the interval is positive and at least one widget exists. Otherwise it does
     * nothing and schedules nothing. Any other non-empty action skips the refresh and just
     * reschedules with the full interval.
     */
    public static class AlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            FlipboardWidgetManager.log.debug("FlipboardWidgetManager.onReceive: %s", intent);
            FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
            String action = intent.getAction();

            long interval = instance.getUpdateInterval();
            // The count is unknown in a fresh process whose preferences hold no count, so the
            // widgets are counted before the check below.
            if (instance.widgetCount == -1) {
                instance.countWidgets();
            }

            boolean result;
            boolean valid;
            if (interval > 0 && instance.widgetCount > 0) {
                result = true;
            } else {
                result = false;
            }

            if (result && !TextUtils.isEmpty(action)) {
                if ("android.intent.action.BOOT_COMPLETED".equals(action)) {
                    long now = System.currentTimeMillis();
                    // Time since the last recorded alarm. With no stored time the default gives 0,
                    // so the refresh is treated as not yet due. For example, with an interval of
                    // 900000 ms and the last alarm 300000 ms ago, no refresh runs and the first
                    // trigger comes 600000 ms later.
                    now = now - instance.prefs.getLong("pref_key_last_widget_alarm_update", now);
                    if (now < interval) {
                        valid = false;
                        interval = interval - now;
                    } else {
                        valid = true;
                    }
                } else {
                    valid = false;
                }
                if (valid || "widget_alarm_update".equals(action)) {
                    // Recorded before the refresh attempt, so the boot path measures from this
                    // alarm even if the refresh below is skipped.
                    instance.prefs.edit().putLong("pref_key_last_widget_alarm_update", System.currentTimeMillis()).apply();
                    User user = FlipboardManager.instance.user;
                    long currentTime = System.currentTimeMillis();
                    // Skips the refresh when cover stories refreshed within the interval, when
                    // offline, when the manager is paused or when the network is restricted. A
                    // started fetch ends in END_UPDATE, which reaches update() above.
                    if (currentTime - user.lastCoverStoriesRefresh < interval) {
                        User.log.info("not performing refresh cover stories: only %,d sec since last",
                                (currentTime - user.lastCoverStoriesRefresh) / 1000L);
                    } else if (!NetworkManager.instance.isConnected()) {
                        User.log.warning("network not connected");
                    } else if (!user.manager.isPaused() && !NetworkManager.instance.isNetworkRestricted()) {
                        SectionFetcher fetcher = user.manager.getFlap().createFetcher(user, false);
                        fetcher.addSection(user.coverStories, null, null);
                        fetcher.start();
                        user.onCoverStoriesRefreshStarted();
                    }
                    FlipboardWidgetManager.log.debug("updating cover stories: %s", intent);
                }

                // On the boot path, interval may have been reduced to the remaining time, which becomes
                // the first trigger delay.
                instance.scheduleAlarm(interval);
            }
        }
    }
}

/*
 * Home-screen widget provider base that turns update broadcasts, size changes and next/previous
 * taps into starts of UpdateService, passing the widget id, the concrete provider's class name and
 * an item selection of 0 (current), 1 (previous) or 2 (next). The service records each start in
 * activeCount, builds a provider of that class by reflection and hands an UpdateTask to
 * FlipboardManager's background runner. Each start ends in a reportDone call, whose StopWhenIdle
 * stops the service once the count falls to zero. Subclasses supply the item, loading and sample
 * layouts; static helpers map the host's minimum size to FLWidgetSize, list bylines and format
 * item times.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.LaunchActivity;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.io.CachedImage;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimerTask;

public abstract class FlipboardWidget extends AppWidgetProvider {
    static Log log = Log.getLog("widget");
    /**
     * Pattern gives an abbreviated weekday, then a 12-hour zero-padded clock with an AM/PM marker;
     * the time-only format below drops the weekday.
     */
    private static final SimpleDateFormat fullDateFormat = new SimpleDateFormat("EEE hh:mm a");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Extra keys put on launch and detail intents: the size name (small, medium or large, with
     * MedLarge sent as medium) and which part was tapped (sample, logo or main).
     */
    static String widgetTypeExtra = "extra_widget_type";
    static String widgetTapTypeExtra = "extra_widget_tap_type";
    /**
     * Set by onReceive just before super.onReceive dispatches to onUpdate, which copies it into
     * each service intent; 0 redraws the current item, 1 steps to the previous one and 2 to the
     * next.
     */
    int itemSelection;

    public FlipboardWidget() {
        log.debug("FlipboardWidget: 0x%x", Integer.valueOf(hashCode()));
    }

    @Override
    public void onEnabled(Context context) {
        log.info("onEnabled");
        super.onEnabled(context);
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // One service start per widget id, each with the same selection; every start adds one to
        // UpdateService.activeCount and is later matched by a reportDone. An empty id array starts
        // nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int id = appWidgetIds[i];
            log.debug("onUpdate, i=%d/%d, id=%d", Integer.valueOf(i), Integer.valueOf(appWidgetIds.length), Integer.valueOf(id));
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("id", id);
            intent.putExtra("widget", getClass().getName());
            intent.putExtra("item_selection", this.itemSelection);
            context.startService(intent);
            log.debug("onUpdated %d", Integer.valueOf(id));
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        log.debug("onUpdateOptions, id=%d", Integer.valueOf(appWidgetId));
        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("id", appWidgetId);
        intent.putExtra("widget", getClass().getName());
        // A resize redraws the widget with its current item, so the selection is 0 whatever
        // itemSelection holds.
        intent.putExtra("item_selection", 0);
        context.startService(intent);
        log.debug("onUpdated %d", Integer.valueOf(appWidgetId));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        log.debug("onReceived, %s", intent);
        String action = intent.getAction();
        if ("android.appwidget.action.APPWIDGET_UPDATE".equals(action) || "action_next_item".equals(action) || "action_previous_item".equals(action)) {
            // Chevron taps arrive with their own actions; rewriting the action to APPWIDGET_UPDATE
            // makes AppWidgetProvider.onReceive treat them as updates and call onUpdate with the
            // intent's appWidgetIds extra, which the chevron intents set to the one tapped widget.
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            // Example: action_previous_item gives 1, action_next_item gives 2 and a plain update
            // gives 0. The field has to be set here, before super.onReceive, because onUpdate
            // reads it during that call.
            byte selection = "action_next_item".equals(action) ? (byte) 2 : "action_previous_item".equals(action) ? (byte) 1 : (byte) 0;
            this.itemSelection = selection;
            if (this.itemSelection != 0) {
                FlipboardWidgetManager instance = FlipboardWidgetManager.getInstance();
                FlipboardWidgetManager.log.info("trySetWidgetRefreshInterval");
                // Only on a chevron tap: when the user is ready and no widget_updates preference
                // exists yet, or when a widget refresh is forced, 0 is saved under
                // pref_widget_updates.
                if ((FlipboardWidgetManager.isUserReady() && !instance.prefs.contains("widget_updates")) || FlipboardManager.instance.forceWidgetRefresh) {
                    AccountFlowLauncher.savePreference(instance.context, 0, "pref_widget_updates");
                }
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        log.info("onDisabled");
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        log.debug("onDeleted, n=%d", Integer.valueOf(appWidgetIds.length));
        for (int i = 0; i < appWidgetIds.length; i++) {
            log.debug("appWidgetIds[%d]=%d", Integer.valueOf(i), Integer.valueOf(appWidgetIds[i]));
        }
        super.onDeleted(context, appWidgetIds);
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    final RemoteViews createSampleViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = createSampleLayout(context, appWidgetManager, appWidgetId);
        Intent intent = new Intent(context, LaunchActivity.class);
        // The millisecond timestamp gives each call its own action, so this intent does not match
        // an earlier one and the pending intent, fetched with request code 0 and no update flag,
        // carries these extras rather than an older copy's.
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra("appWidgetIds", new int[]{appWidgetId});
        intent.putExtra("launch_from", "widget");
        String type = "medium";
        // Only Small and Large have their own names; Medium and MedLarge are both reported as
        // medium.
        FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
        if (widgetSize == FLWidgetSize.Small) {
            type = "small";
        } else if (widgetSize == FLWidgetSize.Large) {
            type = "large";
        }
        intent.putExtra(widgetTypeExtra, type);
        intent.putExtra(widgetTapTypeExtra, "sample");
        views.setOnClickPendingIntent(R.id.widget, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE));
        // The sample layout shows its tagline and tap arrow.
        views.setViewVisibility(R.id.tagline, View.VISIBLE);
        views.setViewVisibility(R.id.tap_arrow, View.VISIBLE);
        return views;
    }

    final RemoteViews createLoadingViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = createLoadingLayout(context, appWidgetManager, appWidgetId);
        String type = "medium";
        FLWidgetSize widgetSize = getWidgetSize(appWidgetManager, appWidgetId);
        if (widgetSize == FLWidgetSize.Small) {
            type = "small";
        } else if (widgetSize == FLWidgetSize.Large) {
            type = "large";
        }
        Intent intent = LaunchActivity.createIntent(context);
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra("appWidgetIds", new int[]{appWidgetId});
        intent.putExtra("launch_from", "widget");
        intent.putExtra(widgetTypeExtra, type);
        intent.putExtra(widgetTapTypeExtra, "logo");
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (FlipboardApplication.instance.launchOnFirstPage) {
            intent.putExtra("page", 1);
        }
        // The request code is the widget id, so each widget gets its own pending intent.
        // FLAG_ONE_SHOT: the pending intent can be sent only once.
        views.setOnClickPendingIntent(R.id.logo, PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE));
        return views;
    }

    /**
     * Subclasses build the per-size RemoteViews.
     */
    abstract RemoteViews createItemViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Returns the bare layout that createLoadingViews then wires to the logo tap.
     */
    abstract RemoteViews createLoadingLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Returns the bare layout that createSampleViews wires to a whole-widget tap and shows the
     * tagline and arrow on.
     */
    abstract RemoteViews createSampleLayout(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Maps the host's minimum size (appWidgetMinWidth and appWidgetMinHeight options, in dp) to a
     * size class, tested in the order Large, MedLarge, Small, Medium. Example: 400x450 is Large,
     * 320x250 MedLarge, 320x120 Small (wide enough but too short for MedLarge), 250x150 Medium.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static FLWidgetSize getWidgetSize(AppWidgetManager appWidgetManager, int appWidgetId) {
        FLWidgetSize sizeMed = FLWidgetSize.Medium;
        // Before Jelly Bean, or when the host returns no options, the result stays Medium. A
        // missing key reads as 0, so an options bundle without sizes yields Small.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(appWidgetId);
            if (options != null) {
                int minWidth = options.getInt("appWidgetMinWidth");
                int minHeight = options.getInt("appWidgetMinHeight");
                sizeMed = FLWidgetSize.Medium;
                String manufacturer = Build.MANUFACTURER.toLowerCase();
                String model = Build.MODEL.toLowerCase();
                // These Sony models always get the medium-large layout
                if (manufacturer == null || !manufacturer.equals("sony") || model == null || !(model.startsWith("c660") || model.startsWith("c650"))) {
                    if (minWidth > 380 && minHeight > 420) {
                        sizeMed = FLWidgetSize.Large;
                    } else if (minWidth > 300 && minHeight > 200) {
                        sizeMed = FLWidgetSize.MedLarge;
                    } else if (minHeight < 130) {
                        sizeMed = FLWidgetSize.Small;
                    } else {
                        sizeMed = FLWidgetSize.Medium;
                    }
                } else {
                    sizeMed = FLWidgetSize.MedLarge;
                }
            }
        }
        return sizeMed;
    }

    /**
     * Builds the Large layout's byline list: walks the section's items, keeps each primary item's
     * author name in upper case and stops after five. Up to four go one per line; a fifth only
     * adds the closing 'and more' line. Example: six authors give four lines plus that line, three
     * give three lines, none give an empty string. Repeated names are kept.
     */
    static String getAuthorsText(Section section, Context context) {
        ArrayList<String> bylines = new ArrayList();
        section.ensureItemsLoaded();
        for (FeedItem sectionItem : section.items) {
            FeedItem feedItem = sectionItem.getPrimaryItem();
            if (feedItem != null && feedItem.authorDisplayName != null) {
                bylines.add(feedItem.authorDisplayName.toUpperCase());
            }
            if (bylines.size() == 5) {
                break;
            }
        }
        StringBuilder authors = new StringBuilder();
        for (int i = 0; i < Math.min(4, bylines.size()); i++) {
            if (i > 0) {
                authors.append('\n');
            }
            authors.append(bylines.get(i));
        }
        if (bylines.size() > 4) {
            authors.append('\n').append(context.getResources().getString(R.string.cover_stories_provenance_and_more));
        }
        return authors.toString();
    }

    /**
     * Takes milliseconds since the epoch; callers pass seconds times 1000. Example: a time today
     * prints only the clock, such as 09:30 AM, while the same clock on any other day is prefixed
     * with the weekday.
     */
    static String formatTime(long epoch) {
        String retval;
        Date now = new Date();
        Date then = new Date(epoch);
        // The day, month and year in the local zone decide between the weekday format and the
        // time-only format, which is for today alone.
        if (now.getDate() != then.getDate() || now.getMonth() != then.getMonth() || now.getYear() != then.getYear()) {
            // Both formats are static and shared between threads, and SimpleDateFormat keeps
            // mutable state, so each format call holds that object's lock.
            synchronized (fullDateFormat) {
                retval = fullDateFormat.format(then);
            }
        } else {
            synchronized (timeFormat) {
                retval = timeFormat.format(then);
            }
        }
        return retval;
    }

    /**
     * Releases the image and avatar an {@link UpdateTask} drew into a widget, once the widget host
     * has had time to take the bitmaps (scheduled 10 s after drawing). Either may be null.
     */
    static final class ImageReleaseTask extends TimerTask {
        final FlipboardWidget widget;
        final CachedImage image;
        final CachedImage avatar;

        ImageReleaseTask(FlipboardWidget widget, CachedImage image, CachedImage avatar) {
            this.widget = widget;
            this.image = image;
            this.avatar = avatar;
        }

        @Override
        public final void run() {
            FlipboardWidget.log.debug("releasing images of %s", widget.getClass().getSimpleName());
            if (image != null) {
                image.release();
            }
            if (avatar != null) {
                avatar.release();
            }
        }
    }

    /**
     * The size class of a placed widget, from its minimum width and height
     * ({@link FlipboardWidget#getWidgetSize}).
     */
    public enum FLWidgetSize {
        Small,
        Medium,
        MedLarge,
        Large
    }

    public static class UpdateService extends Service {
        /**
         * Number of starts not yet closed by StopWhenIdle; changed only while holding the
         * service's lock.
         */
        int activeCount;

        /**
         * Called from onStartCommand's null and failure paths and from UpdateTask's finally, one
         * call per start; the decrement itself runs later on the background runner.
         */
        final void reportDone() {
            FlipboardWidget.log.debug("UpdateService.done, count=%d", Integer.valueOf(this.activeCount));
            FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:done", new StopWhenIdle(this));
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Returns null, so the service cannot be bound; it is driven only through
            // startService.
            FlipboardWidget.log.debug("UpdateService.onBind: %s", new Object[]{intent});
            return null;
        }

        @Override
        public void onCreate() {
            FlipboardWidget.log.debug("UpdateService.onCreate 0x%x", new Object[]{Integer.valueOf(hashCode())});
        }

        @Override
        public void onDestroy() {
            FlipboardWidget.log.debug("UpdateService.onDestroy 0x%x", new Object[]{Integer.valueOf(hashCode())});
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // The increment comes first, under the same lock StopWhenIdle uses, so a done report
            // from an earlier start cannot bring the count to zero and stop the service while this
            // start is still being set up.
            synchronized (this) {
                activeCount++;
            }
            if (intent == null) {
                FlipboardWidget.log.info("onStartCommand got null intent");
                reportDone();
            } else {
                // id falls back to -1 and the selection to 0 when the extras are absent; the class
                // name is the one the sending provider put in.
                int id = intent.getIntExtra("id", -1);
                String className = intent.getStringExtra("widget");
                int item = intent.getIntExtra("item_selection", 0);
                try {
                    // A fresh provider of the named class is built, so its own itemSelection field
                    // is not used here; the selection travels in UpdateTask. A bad class name or
                    // failing constructor lands in the catch, which still reports done.
                    FlipboardWidget widget = (FlipboardWidget) Class.forName(className).newInstance();
                    FlipboardWidget.log.debug("UpdateService.onStartCommand, intent=%s, flags=%d, startId=%d, id=%d, count=%d, widget=%s", new Object[]{intent, Integer.valueOf(flags), Integer.valueOf(startId), Integer.valueOf(id), Integer.valueOf(activeCount), className});
                    FlipboardManager.instance.runInBackground("FlipboardWidget:UpdateService:onStartCommand", new UpdateTask(this, widget, id, item));
                } catch (Throwable e) {
                    Log.main.error("%-e", e);
                    reportDone();
                }
            }
            // The system may restart the service with a null intent, which the null
            // branch above handles.
            return START_STICKY;
        }

        /**
         * Counts one finished start of the {@link UpdateService}; the service stops
         * itself when no start is left running.
         */
        static final class StopWhenIdle implements Runnable {
            final UpdateService service;

            StopWhenIdle(UpdateService service) {
                this.service = service;
            }

            @Override
            public final void run() {
                boolean stop;
                // Decrement and test share the lock with onStartCommand's increment; stopSelf runs
                // outside it. Example: two starts in flight give a count of 2, the first done
                // leaves 1 and the service keeps running, the second leaves 0 and stops it.
                synchronized (service) {
                    service.activeCount--;
                    stop = service.activeCount <= 0;
                }
                if (stop) {
                    FlipboardWidget.log.debug("UpdateService stopping");
                    service.stopSelf();
                }
            }
        }
    }
}

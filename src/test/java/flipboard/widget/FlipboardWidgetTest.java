/*
 * Robolectric tests for the cover-story widgets and their refresh alarm. setUp clears
 * FlipboardWidgetManager.instance and takes the AppWidgetManager with its shadow. placeWidget
 * creates a widget and sends its size through the options bundle. runUpdates turns each requested
 * service start into a running UpdateService until the widgets settle. The tests then read each
 * widget's view through getViewFor, click its views and read the activity that was started. The
 * alarm test drives FlipboardWidgetManager's prefs, the user's lastCoverStoriesRefresh and the
 * scheduled alarms.
 */
package flipboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import flipboard.activities.DetailActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.ShareActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.json.JsonUtils;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserTest;

/**
 * Runs the home-screen widgets as the launcher does: widgets placed through AppWidgetManager,
 * their update service started for each update, taps sent through the widget's own views.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipboardWidgetTest {
    /**
     * Set in setUp for every test.
     */
    private Application app;
    private AppWidgetManager widgets;
    /**
     * The Robolectric shadow of widgets, used to create widgets, map ids to providers and fetch
     * each widget's current view.
     */
    private ShadowAppWidgetManager shadowWidgets;

    @Before
    public void setUp() {
        // The manager lives as long as the process; each test is a new start of the app.
        FlipboardWidgetManager.instance = null;
        app = RuntimeEnvironment.getApplication();
        widgets = AppWidgetManager.getInstance(app);
        shadowWidgets = shadowOf(widgets);
    }

    private int placeWidget(Class<? extends FlipboardWidget> provider, int minWidth, int minHeight) {
        // The widget starts on the loading layout until its first update replaces it.
        int id = shadowWidgets.createWidget(provider, R.layout.widget_loading);
        Bundle options = new Bundle();
        // The minimum sizes are passed as given and reach the provider through
        // updateAppWidgetOptions, as a resize by the launcher would.
        options.putInt("appWidgetMinWidth", minWidth);
        options.putInt("appWidgetMinHeight", minHeight);
        widgets.updateAppWidgetOptions(id, options);
        return id;
    }

    /**
     * Runs the update service for every start asked for, until no more come, waiting for each
     * update to end (at most a minute). A signed-in user's first update starts the cover stories'
     * fetch, whose end asks for the next update, so until the widget has items it waits for that
     * too. Robolectric also hands an explicit broadcast to the other provider, whose filter
     * matches; the system would not, so those starts are dropped. Broadcasts are delivered on the
     * main looper.
     */
    private void runUpdates() {
        // At most 20 rounds, so a widget that never gets items ends the loop rather than hanging.
        // ready is read before settle. A signed-out run is ready at once; a signed-in one is ready
        // only once the manager exists and holds items.
        for (int round = 0; round < 20; round++) {
            FlipboardWidgetManager manager = FlipboardWidgetManager.instance;
            boolean ready = !FlipboardManager.instance.user.isSignedIn() || manager != null && !manager.items.isEmpty();
            TestApplication.settle();
            Intent start = shadowOf(app).getNextStartedService();
            if (start == null && ready) {
                return;
            }
            List<FlipboardWidget.UpdateService> running = new ArrayList<>();
            for (; start != null; start = shadowOf(app).getNextStartedService()) {
                // A start without an id uses -1. A start whose widget extra names a provider other
                // than the one placed for that id is skipped.
                String provider = shadowWidgets.getAppWidgetProviderFor(start.getIntExtra("id", -1)).getClass().getName();
                if (provider.equals(start.getStringExtra("widget"))) {
                    // Each kept start is created and given flags 0 and start id 1, then collected
                    // so its activeCount can be watched.
                    running.add(Robolectric.buildService(FlipboardWidget.UpdateService.class, start).create().startCommand(0, 1).get());
                }
            }
            // Settles at most 20 more times while any started service still reports work in
            // progress.
            for (int i = 0; i < 20 && running.stream().anyMatch(service -> service.activeCount > 0); i++) {
                TestApplication.settle();
            }
        }
    }

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    private Intent tap(View widget, int id) {
        widget.findViewById(id).performClick();
        // Null if the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    private static FeedItem coverStory(String id) {
        // Returns null when no cover story has the id, so callers fail on the null rather than
        // with an assertion message.
        for (FeedItem item : FlipboardManager.instance.user.coverStories.items) {
            if (item.id.equals(id)) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void showsCoverStoriesAndTapsOpenTheStoryOrTheApp() throws Exception {
        // A magazine the user made elsewhere lets the widget offer flipping the story into it.
        UserTest.post("curator/createMagazine/2501", "application/x-www-form-urlencoded", "title=Mine");
        UserTest.signIn("2501");
        // At 420 by 450 the medium provider reports its type as "large" in the open intent.
        int id = placeWidget(FlipboardWidgetMedium.class, 420, 450);
        runUpdates();

        View widget = shadowWidgets.getViewFor(id);
        Intent open = tap(widget, R.id.widget);
        assertEquals(DetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("auth/flipboard/coverstories", open.getStringExtra("sid"));
        assertEquals("large", open.getStringExtra("extra_widget_type"));
        FeedItem shown = coverStory(open.getStringExtra("extra_current_item"));
        assertEquals(shown.title, text(widget, R.id.title));
        // The author line, the "and more" list, and the 64-pixel-wide bitmap are all read from the
        // stub server's cover stories.
        assertEquals("Desk Editor, 127.0.0.1", text(widget, R.id.author));
        assertEquals("DESK EDITOR\nDESK EDITOR\nDESK EDITOR\nDESK EDITOR\nand more", text(widget, R.id.list));
        assertEquals(64, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        assertEquals(shown.id, detail.getCurrentItems().get(0).id);
        // The widget type extra is gone from the reader's intent once the activity has set up.
        assertFalse(detail.getIntent().hasExtra("extra_widget_type"));

        Intent flip = tap(widget, R.id.flipit);
        assertEquals(ShareActivity.class.getName(), flip.getComponent().getClassName());
        assertEquals(shown.sourceURL, flip.getStringExtra(Intent.EXTRA_TEXT));
        Intent logo = tap(widget, R.id.logo);
        assertEquals("widget", logo.getStringExtra("launch_from"));
        assertEquals("logo", logo.getStringExtra("extra_widget_tap_type"));
        // The logo opens LaunchActivity, which in turn starts SectionActivity.
        Robolectric.buildActivity(LaunchActivity.class, logo).setup();
        assertEquals(SectionActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The chevrons step to the next story and back again.
        widget.findViewById(R.id.widget_chevron_next).performClick();
        runUpdates();
        // An update replaces the widget's view, so each check fetches it again through getViewFor.
        assertNotEquals(shown.title, text(shadowWidgets.getViewFor(id), R.id.title));
        shadowWidgets.getViewFor(id).findViewById(R.id.widget_chevron_previous).performClick();
        runUpdates();
        assertEquals(shown.title, text(shadowWidgets.getViewFor(id), R.id.title));

        // An album whose first picture has no image is judged by its own image.
        FeedItem album = JsonUtils.fromString("{\"id\":\"album-1\",\"type\":\"album\",\"image\":{\"mediumURL\":\""
                + TestApplication.server.baseUrl() + "images/blue.png\",\"original_width\":640,\"original_height\":400},"
                + "\"items\":[{\"id\":\"album-1-0\",\"type\":\"image\"}]}", FeedItem.class);
        // The album goes first in the cover stories, and rebuildItems must keep it even though its
        // only child has no image, because the album has its own.
        FlipboardManager.instance.user.coverStories.items.add(0, album);
        FlipboardWidgetManager.instance.rebuildItems(FlipboardManager.instance.user.coverStories);
        assertTrue(FlipboardWidgetManager.instance.items.stream().anyMatch(item -> item.item == album));
    }

    @Test
    public void twoWidgetsEachFlipTheirOwnStory() throws Exception {
        UserTest.post("curator/createMagazine/2503", "application/x-www-form-urlencoded", "title=Mine");
        UserTest.signIn("2503");
        int first = placeWidget(FlipboardWidgetMedium.class, 320, 250);
        // Two widgets of the same provider and size. Only the second is stepped on, so the two
        // must show different stories.
        int second = placeWidget(FlipboardWidgetMedium.class, 320, 250);
        runUpdates();
        shadowWidgets.getViewFor(second).findViewById(R.id.widget_chevron_next).performClick();
        runUpdates();

        for (int id : new int[]{first, second}) {
            View widget = shadowWidgets.getViewFor(id);
            // For each widget, the flip link must carry the URL of the story that same widget
            // opens.
            FeedItem shown = coverStory(tap(widget, R.id.widget).getStringExtra("extra_current_item"));
            assertEquals(shown.sourceURL, tap(widget, R.id.flipit).getStringExtra(Intent.EXTRA_TEXT));
        }
        assertNotEquals(text(shadowWidgets.getViewFor(first), R.id.title), text(shadowWidgets.getViewFor(second), R.id.title));
    }

    @Test
    public void withoutUserShowsSampleThatOpensTheApp() {
        // With nobody signed in, runUpdates returns as soon as no starts are pending, and the
        // widget shows the sample with its tagline.
        int id = placeWidget(FlipboardWidgetSmall.class, 250, 110);
        runUpdates();

        View widget = shadowWidgets.getViewFor(id);
        assertEquals(View.VISIBLE, widget.findViewById(R.id.tagline).getVisibility());
        Intent open = tap(widget, R.id.widget);
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("sample", open.getStringExtra("extra_widget_tap_type"));
        assertEquals("small", open.getStringExtra("extra_widget_type"));
    }

    @Test
    public void refreshAlarmRefreshesCoverStoriesWhenDue() throws Exception {
        // An hourly refresh, kept in seconds as older settings kept it.
        FlipboardWidgetManager.getPrefs(app).edit().putInt("widget_updates", 3600).commit();
        UserTest.signIn("2502");
        placeWidget(FlipboardWidgetMedium.class, 320, 250);
        runUpdates();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME, alarm.type);
        // 3600 is read as seconds, so the alarm repeats every 3600000 ms on the elapsed-realtime
        // clock.
        assertEquals(3600000L, alarm.interval);

        User user = FlipboardManager.instance.user;
        // One millisecond past the hour makes the refresh due. Firing the alarm must refresh
        // within a minute and record the alarm time in the widget prefs no more than a second
        // before the refresh.
        user.lastCoverStoriesRefresh = System.currentTimeMillis() - 3600001L;
        alarm.operation.send();
        TestApplication.settle();
        long refreshed = user.lastCoverStoriesRefresh;
        assertTrue(System.currentTimeMillis() - refreshed < 60000L);
        assertTrue(FlipboardWidgetManager.getPrefs(app).getLong("pref_key_last_widget_alarm_update", 0) >= refreshed - 1000L);

        // Within the interval the alarm only reschedules; after a reboot it fires for the time left.
        alarms.getNextScheduledAlarm().operation.send();
        TestApplication.settle();
        assertEquals(refreshed, user.lastCoverStoriesRefresh);
        assertNotNull(alarms.peekNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, FlipboardWidgetManager.AlarmReceiver.class));
        TestApplication.settle();
        alarm = alarms.getNextScheduledAlarm();
        assertEquals(refreshed, user.lastCoverStoriesRefresh);
        // After a boot broadcast, the new alarm is set less than an hour ahead, counting the time
        // already elapsed since the last refresh.
        assertTrue(alarm.triggerAtTime - SystemClock.elapsedRealtime() < 3600000L);

        // With the updates turned off an alarm still due neither refreshes nor reschedules.
        FlipboardWidgetManager.getPrefs(app).edit().putInt("widget_updates", 0).commit();
        // Zero makes the refresh long overdue, yet with updates turned off nothing is fetched and
        // no alarm remains.
        user.lastCoverStoriesRefresh = 0;
        alarm.operation.send();
        TestApplication.settle();
        assertEquals(0, user.lastCoverStoriesRefresh);
        assertNull(alarms.peekNextScheduledAlarm());

        // A quarter-hour refresh keeps its interval however often it is read.
        FlipboardWidgetManager.getPrefs(app).edit().putInt("widget_updates", 900).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, FlipboardWidgetManager.AlarmReceiver.class));
        TestApplication.settle();
        // 900 seconds becomes a 900000 ms interval once the boot broadcast reschedules.
        assertEquals(900000L, alarms.getNextScheduledAlarm().interval);
    }
}

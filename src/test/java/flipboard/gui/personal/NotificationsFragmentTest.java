/*
 * Runs the notifications fragment against the stub server's data. A user is signed in, the
 * fragment is hosted either in a bare activity or reached through the home section's menu, and
 * TestApplication.settle is called after each step that loads. Rows are found by id through
 * position, clicked with performItemClick, and the intent that Robolectric records as the next
 * started activity is checked for its target class and extras. The first test also covers the
 * one-time unread-indicator preference and a manual refresh; the second refreshes with a pull
 * gesture and opens the banner.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.CommentsActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionActivityTest;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The notifications list of a signed-in user, against the stub server's notifications section.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    /**
     * Scans every row of the adapter. Since && binds tighter than ||, feed items are matched on id
     * and config sections on remoteid; other row types are skipped.
     */
    private static int position(ListAdapter adapter, String id) {
        for (int i = 0; i < adapter.getCount(); i++) {
            ContentDrawerListItem item = (ContentDrawerListItem) adapter.getItem(i);
            if (item instanceof FeedItem && id.equals(((FeedItem) item).id)
                    || item instanceof ConfigSection && id.equals(((ConfigSection) item).remoteid)) {
                return i;
            }
        }
        // No match throws, so a bare call doubles as an assertion that the row exists.
        throw new AssertionError("no row " + id);
    }

    private static Intent tap(FlipboardActivity host, NotificationsFragment fragment, String id) {
        int position = position(fragment.listView.getAdapter(), id);
        // Passes a null view and the position as the row id.
        fragment.listView.performItemClick(null, position, position);
        // Robolectric removes the intent it returns, so consecutive taps each get their own
        // intent.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void listsRefreshesCountsAndOpensNotifications() {
        User user = UserTest.signIn("2301");
        // Stored as true first, so reading false later shows that the fragment itself cleared the
        // flag.
        FlipboardManager.instance.prefs.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", true).apply();

        FlipboardActivity host = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        NotificationsFragment fragment = new NotificationsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "notifications").commit();
        // The fragment transaction commits asynchronously; idling runs it before settling.
        shadowOf(Looper.getMainLooper()).idle();
        TestApplication.settle();

        assertEquals("Curator followed you", ((FeedItem) fragment.listView.getAdapter().getItem(position(fragment.listView.getAdapter(), "n1"))).title);
        // Used only to assert that the comment notification row is present.
        position(fragment.listView.getAdapter(), "n2");
        assertFalse(FlipboardManager.instance.prefs.getBoolean("pref_key_show_notifications_unread_indicator_once", true));

        // Set by hand so that the assertion below shows the refresh ending turned the spinner off.
        fragment.swipeRefreshLayout.setRefreshing(true);
        fragment.onRefresh();
        TestApplication.settle();
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());
        // The row is still listed after the reload.
        position(fragment.listView.getAdapter(), "n1");

        Intent follow = tap(host, fragment, "n1");
        assertEquals(SectionActivity.class.getName(), follow.getComponent().getClassName());
        assertEquals("flipboard/magazine/100", follow.getStringExtra("sid"));
        assertEquals("contentGuide", follow.getStringExtra("source"));
        // A comment notification opens comments, with the item's id carried as a string extra.
        Intent comment = tap(host, fragment, "n2");
        assertEquals(CommentsActivity.class.getName(), comment.getComponent().getClassName());
        assertEquals("n2", comment.getStringExtra("item_id_string"));
        // The "view all" row is a config section, matched on its remoteid.
        Intent viewAll = tap(host, fragment, "auth/flipboard/curator/magazine/sharedwithyou");
        assertEquals("auth/flipboard/curator/magazine/sharedwithyou", viewAll.getStringExtra("sid"));
        assertEquals("userSectionList", viewAll.getStringExtra("source"));
        // With rows present, the empty-state text is not visible.
        assertTrue(fragment.emptyStateText.getVisibility() != android.view.View.VISIBLE);
    }

    @Test
    public void theSectionMenuOpensTheNotifications() {
        SectionActivity home = SectionActivityTest.startHome().get();
        SectionActivityTest.choose(home, "Notifications");
        Intent intent = shadowOf(home).getNextStartedActivity();
        ContentDrawerTabletActivity host = Robolectric.buildActivity(ContentDrawerTabletActivity.class, intent).setup().get();
        TestApplication.settle();
        // The drawer activity holds its fragment under the tag "content".
        NotificationsFragment fragment = (NotificationsFragment) host.getSupportFragmentManager().findFragmentByTag("content");
        assertEquals(View.GONE, fragment.emptyStateText.getVisibility());

        // a pull down the list refreshes it
        long t = SystemClock.uptimeMillis();
        // One move from y = 10 to y = 300: a 290 px pull down from near the top.
        fragment.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        fragment.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 300, 0));
        fragment.swipeRefreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 300, 0));
        // True right after the gesture, before settling, so the pull itself starts the refresh.
        assertTrue(fragment.swipeRefreshLayout.isRefreshing());
        TestApplication.settle();
        assertFalse(fragment.swipeRefreshLayout.isRefreshing());

        assertEquals("flipboard/magazine/100", tap(host, fragment, "n1").getStringExtra("sid"));
        // The banner starts the drawer activity with the gift-picker extra set.
        fragment.notificationBannerLayout.performClick();
        assertTrue(shadowOf(host).getNextStartedActivity().getBooleanExtra(ContentDrawerTabletActivity.EXTRA_GIFT_PICKER, false));
    }
}

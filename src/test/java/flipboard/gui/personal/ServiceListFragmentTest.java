/*
 * Hosts the service list fragment in the content drawer activity, built from the same kind of
 * intent the section menu's content guide sends, and finds it by its "content" tag after
 * TestApplication.settle. tap scans the list for a section entry with a given title, clicks it,
 * and returns the recorded intent. For a folder, that intent is passed back to show to open the
 * nested list. Sign-out goes through the toolbar menu and the positive button of the confirmation
 * dialog; a second test checks a web-link menu item first.
 */
package flipboard.gui.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.model.SectionListItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A service's list of sections, as the section menu's content guide opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceListFragmentTest {

    private static ServiceListFragment show(Intent intent) {
        // The fragment is read only after settle, so its list is filled.
        ContentDrawerTabletActivity activity = Robolectric.buildActivity(ContentDrawerTabletActivity.class, intent).setup().get();
        TestApplication.settle();
        return (ServiceListFragment) activity.getSupportFragmentManager().findFragmentByTag("content");
    }

    /**
     * Shared with other tests. getItemAtPosition and performItemClick use the same indexing, so
     * the clicked row is the one that matched.
     */
    public static Intent tap(ServiceListFragment fragment, String title) {
        for (int i = 0; i < fragment.serviceList.getCount(); i++) {
            Object item = fragment.serviceList.getItemAtPosition(i);
            if (item instanceof SectionListItem && title.equals(((SectionListItem) item).title)) {
                fragment.serviceList.performItemClick(null, i, i);
                return shadowOf(fragment.getActivity()).getNextStartedActivity();
            }
        }
        // Only section list items are matched by title; if none matches, this throws.
        throw new AssertionError("no entry " + title);
    }

    @Test
    public void listsTheServiceAndOpensItsSectionsAndFolders() {
        User user = UserTest.signIn("2401");
        // the section menu's content guide opens the app's own service
        ServiceListFragment fragment = show(new Intent(RuntimeEnvironment.getApplication(), ContentDrawerTabletActivity.class)
                .putExtra("service_id", (String) null));
        // With a null service_id, the toolbar shows the name of the configured "flipboard"
        // service.
        assertEquals(FlipboardManager.instance.getConfigService("flipboard").getName(), fragment.toolbar.getTitle().toString());

        Intent section = tap(fragment, "Technology");
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        // The topic part of the sid is URL-encoded, with "/" as %2F.
        assertEquals("flipboard/topic%2Ftechnology", section.getStringExtra("sid"));
        assertEquals("toc", section.getStringExtra("source"));

        Intent folder = tap(fragment, "More to read");
        // A folder entry carries its page key, and that intent opens the nested list.
        assertEquals("more", folder.getStringExtra("pageKey"));
        ServiceListFragment more = show(folder);
        assertEquals("More to read", more.toolbar.getTitle().toString());
        // An entry in the nested list opens its own section.
        assertEquals("auth/flipboard/coverstories", tap(more, "Cover Stories").getStringExtra("sid"));

        // signing out of the app's own service signs the user out and starts over
        shadowOf(Looper.getMainLooper()).idle();
        // Looked up only after the idle above, so the toolbar menu is populated.
        MenuItem signOut = fragment.toolbar.getMenu().findItem(R.id.menu_sign_out);
        fragment.toolbar.onMenuItemClick(signOut);
        // Lets the confirmation dialog show before its button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment may already be detached, or its activity may still be finishing.
        assertTrue(fragment.getActivity() == null || fragment.getActivity().isFinishing());
        assertFalse(FlipboardManager.instance.user.hasValidUid());
        // The restart intent is recorded on the application, not on the activity.
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServiceWithWebLinksOpensThemAndStillSignsOut() {
        UserTest.signIn("2402");
        ServiceListFragment fragment = show(new Intent(RuntimeEnvironment.getApplication(), ContentDrawerTabletActivity.class)
                .putExtra("service_id", "flipboard").putExtra("pageKey", "favorites/2402"));
        // The menu is read after idling, so its items are in place.
        shadowOf(Looper.getMainLooper()).idle();
        android.view.Menu menu = fragment.toolbar.getMenu();
        fragment.toolbar.onMenuItemClick(menu.getItem(0));
        // Item 0 opens a web page at the stub server's base URL plus "account".
        assertEquals(TestApplication.server.baseUrl() + "account", shadowOf(fragment.getActivity()).getNextStartedActivity().getDataString());

        fragment.toolbar.onMenuItemClick(menu.findItem(R.id.menu_sign_out));
        shadowOf(Looper.getMainLooper()).idle();
        // The same sign-out item still raises the confirmation dialog here.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Tests the actions on one item in two places: the bottom sheet a long press opens in the feed,
 * and the detail reader's toolbar menu. Shared helpers open a section for a signed-in user or the
 * My Desk magazine through a link, long-press a card, wait for the sheet to slide in, and read or
 * tap its rows. The tuning popup's choices hide one item or, after a confirm dialog, mute its
 * author. Tests check both the user's muted state and the cards replaced on the feed page. Other
 * tests cover the bug report form filed to the stub server's issue list, and an owner making an
 * item the cover and then removing it.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.PopupMenu;

import com.fasterxml.jackson.databind.JsonNode;
import com.flipboard.bottomsheet.commons.MenuSheetView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.bottomsheet.ui.BottomSheetViewIds;
import flipboard.gui.FlipUIView;
import flipboard.gui.ReportIssueView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.service.UserTest;
import flipboard.util.AccountFlowLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The actions on one item: the sheet a long press in the feed opens, and the detail reader's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemActionSheetTest {

    static SectionActivity openTechnology(String uid) {
        // Signs in before openSection sets the same uid, so the section opens for a signed-in
        // user.
        UserTest.signIn(uid);
        return DetailActivityTest.openSection(uid, "flipboard/topic%2Ftechnology");
    }

    /**
     * Starts the app as user 1001 and opens the user's magazine My Desk, as a link to it does.
     */
    public static SectionActivity openMyDesk() {
        // startHome returns a controller whose get gives the home screen. openMagazine starts the
        // magazine from it, and the intent it recorded builds the magazine screen.
        SectionActivity home = SectionActivityTest.startHome().get();
        AccountFlowLauncher.openMagazine(home, "auth/flipboard/magazine/600", "My Desk", "flipboard", null, "sectionLink");
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        TestApplication.settle();
        return activity;
    }

    /** Long-presses the item's card in the feed and returns the sheet it opens. */
    public static MenuSheetView longPress(SectionActivity activity, String itemId) {
        // onLongClick must return true, so a card that does not take the press fails here rather
        // than later.
        assertTrue(activity.sectionFragment.onLongClick(DetailActivityTest.feedItemView(activity, itemId)));
        return (MenuSheetView) sheet(activity);
    }

    /** The sheet the screen shows once its slide has run. */
    public static View sheet(FlipboardActivity activity) {
        // Idling the main looper a second lets the slide finish. The sheet shown is the layout's
        // last child, and null means no sheet is showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return activity.bottomSheetLayout.isSheetShowing()
                ? activity.bottomSheetLayout.getChildAt(activity.bottomSheetLayout.getChildCount() - 1) : null;
    }

    static List<String> options(MenuSheetView sheet) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < sheet.getMenu().size(); i++) {
            // Only visible items are listed, matching the rows the sheet shows.
            if (sheet.getMenu().getItem(i).isVisible()) {
                titles.add(String.valueOf(sheet.getMenu().getItem(i).getTitle()));
            }
        }
        return titles;
    }

    /** Taps the sheet's row of the menu item. */
    public static void tap(MenuSheetView sheet, int id) {
        // The list has rows only for visible items, so the row counts visible items before the
        // wanted id. With A hidden, B visible and C wanted, C's row is 1. An id missing from the
        // menu ends in an AssertionError naming it.
        int row = 0;
        for (int i = 0; i < sheet.getMenu().size(); i++) {
            MenuItem item = sheet.getMenu().getItem(i);
            if (item.getItemId() == id) {
                ((AbsListView) sheet.findViewById(BottomSheetViewIds.list)).performItemClick(null, row, row);
                return;
            }
            if (item.isVisible()) {
                row++;
            }
        }
        throw new AssertionError("no row for " + id);
    }

    @Test
    public void theLongPressSheetFlipsHidesAndMutes() {
        SectionActivity activity = openTechnology("3401");
        SectionFragment fragment = activity.sectionFragment;
        // The first FeedItemHolder on the current page is the card used throughout; the section's
        // remote id scopes every mute check.
        View card = (View) DetailActivityTest.find(fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex()), FeedItemHolder.class);
        FeedItem item = ((FeedItemHolder) card).getItem();
        String sectionId = fragment.section.descriptor.remoteid;

        assertTrue(fragment.onLongClick(card));
        MenuSheetView options = (MenuSheetView) sheet(activity);
        // The visible options, in menu order, for a signed-in user on a technology topic item.
        assertEquals(Arrays.asList("Flip into a magazine", "Share", "Fewer stories like this", "Save image"), options(options));
        tap(options, R.id.option_add_to_magazine);
        // Flip into a magazine swaps the sheet for the flip UI; back then closes it and leaves no
        // sheet showing.
        assertTrue(sheet(activity) instanceof FlipUIView);
        activity.onBackPressed();
        assertEquals(null, sheet(activity));

        // "Fewer stories like this" offers to mute the author and to hide the item.
        fragment.onLongClick(card);
        tap((MenuSheetView) sheet(activity), R.id.option_show_tuning_menu);
        PopupMenu tuning = ShadowPopupMenu.getLatestPopupMenu();
        Menu choices = tuning.getMenu();
        assertEquals("Mute Tech Writer", String.valueOf(choices.getItem(0).getTitle()));
        assertEquals(activity.getString(R.string.hide_item), String.valueOf(choices.getItem(1).getTitle()));
        User user = FlipboardManager.instance.user;
        // A separate item with the same author fields shows whether a choice mutes the author or
        // only the one item.
        FeedItem byTheAuthor = new FeedItem("post");
        byTheAuthor.userid = item.userid;
        byTheAuthor.authorUsername = item.authorUsername;
        byTheAuthor.authorDisplayName = item.authorDisplayName;
        byTheAuthor.service = item.service;
        assertFalse(user.isItemMuted(item, sectionId));
        // Choice 1 hides only this item: the item becomes muted, while the author's other item
        // stays unmuted.
        shadowOf(tuning).getOnMenuItemClickListener().onMenuItemClick(choices.getItem(1));
        assertTrue(user.isItemMuted(item, sectionId));
        assertFalse(user.isItemMuted(byTheAuthor, sectionId));
        // The feed swaps the hidden item's card for the notice.
        shadowOf(Looper.getMainLooper()).idle();
        View page = fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex());
        // The hidden card has left the view tree, and the page shows the hidden-item notice in its
        // place.
        assertEquals(null, card.getParent());
        assertTrue(DetailActivityTest.text(page).contains(activity.getString(R.string.hidden_item_text_marked_inappropriate)));
        // Choice 0 mutes the author, but only once the confirm dialog kept in the fragment tagged
        // mute_user is accepted.
        shadowOf(tuning).getOnMenuItemClickListener().onMenuItemClick(choices.getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mute_user")).getDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Once the dialog is confirmed, the separate item built from the same author fields is
        // muted too.
        assertTrue(user.isItemMuted(byTheAuthor, sectionId));
        // The author's other cards on the page give way too.
        assertEquals(null, DetailActivityTest.find(page, FeedItemHolder.class));
        // The removed-item notice stands where the author's cards were.
        assertTrue(DetailActivityTest.text(page).contains(activity.getString(R.string.removed_item_text)));
    }

    @Test
    public void mutingAnAuthorRemovesEachOfTheirCardsOnThePage() {
        SectionActivityTest.startHome();
        SectionActivity activity = DetailActivityTest.openSection("1001", "flipboard/topic%2Fdesign");
        SectionFragment fragment = activity.sectionFragment;
        View page = fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex());
        // Opens Fewer stories like this on design-0's sheet and takes choice 0, the mute, which
        // then waits for the dialog's positive button.
        tap(longPress(activity, "design-0"), R.id.option_show_tuning_menu);
        PopupMenu tuning = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(tuning).getOnMenuItemClickListener().onMenuItemClick(tuning.getMenu().getItem(0));
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ((android.support.v4.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("mute_user")).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // find returning null means no FeedItemHolder is left on the page at all.
        assertEquals(null, DetailActivityTest.find(page, FeedItemHolder.class));
    }

    @Test
    public void theDetailMenuFlipsSharesAndSavesTheImage() throws Exception {
        SectionActivity feed = openTechnology("3402");
        // Registers a plain-text share target so the share option has a target to list.
        android.content.pm.ResolveInfo app = new android.content.pm.ResolveInfo();
        app.activityInfo = new android.content.pm.ActivityInfo();
        app.activityInfo.packageName = "com.example.chat";
        app.activityInfo.name = "com.example.chat.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), app);
        Intent open = DetailActivityTest.tap(feed, "topic-technology-0");
        DetailActivity detail = DetailActivityTest.start(open);
        FLToolbar toolbar = DetailActivityTest.find(detail.findViewById(android.R.id.content), FLToolbar.class);
        Menu menu = toolbar.getMenu();
        // All three options show in the reader's toolbar for this item.
        assertTrue(menu.findItem(R.id.option_add_to_magazine).isVisible());
        assertTrue(menu.findItem(R.id.option_share).isVisible());
        assertTrue(menu.findItem(R.id.option_save_image_to_disk).isVisible());

        toolbar.onMenuItemClick(menu.findItem(R.id.option_add_to_magazine));
        assertTrue(sheet(detail) instanceof FlipUIView);
        toolbar.onMenuItemClick(menu.findItem(R.id.option_save_image_to_disk));
        // Saving the image first asks for the storage write permission; the test checks that
        // request, not a saved file.
        assertEquals("android.permission.WRITE_EXTERNAL_STORAGE",
                shadowOf(detail).getLastRequestedPermission().requestedPermissions[0]);
        toolbar.onMenuItemClick(menu.findItem(R.id.option_share));
        shadowOf(Looper.getMainLooper()).idle();
        // Share opens a target chooser, held in the fragment tagged share_targets once the looper
        // has run.
        assertNotNull(detail.getSupportFragmentManager().findFragmentByTag("share_targets"));
    }

    /** The app of a tester who turned developer mode on before starting it. */
    public static class DeveloperApplication extends TestApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously before super.onCreate, so startup code that reads the
            // default preferences already sees developer_mode set.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("developer_mode", true).commit();
            super.onCreate();
        }
    }

    /**
     * The sheet keeps the manager of the process it starts in, so this runs in a sandbox of its
     * own (the extra instrumented package only keeps it apart from the other tests).
     */
    @Test
    @Config(application = DeveloperApplication.class, instrumentedPackages = "flipboard.activities")
    public void theSheetsReportABugFilesTheFormWithTheTracker() {
        SectionActivity home = SectionActivityTest.startHome().get();
        SectionFragment fragment = home.sectionFragment;
        View card = (View) DetailActivityTest.find(fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex()), FeedItemHolder.class);
        // performLongClick goes through the card's own listener rather than calling the fragment's
        // onLongClick directly.
        card.performLongClick();
        tap((MenuSheetView) sheet(home), R.id.option_report_bug);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ReportIssueView form = DetailActivityTest.find(dialog.getWindow().getDecorView(), ReportIssueView.class);
        form.summary.setText("No cover picture");
        form.description.setText("The home cover shows no picture.");
        // Spinner positions come from the enums' ordinals, which assumes each spinner lists its
        // entries in enum order.
        form.type.setSelection(ReportIssueView.Types.Crash.ordinal());
        form.area.setSelection(ReportIssueView.Area.API.ordinal());
        form.reporter.setText("tester@example.com");
        // Idles the main looper before submitting, so any work posted by the field changes has
        // run.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();

        // The last issue the stub server recorded is the one this form filed.
        List<JsonNode> issues = TestApplication.server.jiraIssues;
        JsonNode fields = issues.get(issues.size() - 1).path("fields");
        assertEquals("No cover picture", fields.path("summary").asText());
        assertEquals("The home cover shows no picture.", fields.path("description").asText());
        assertEquals("Crash", fields.path("issuetype").path("name").asText());
        // The test sets no priority, and the filed issue carries Normal.
        assertEquals("Normal", fields.path("priority").path("name").asText());
        assertEquals("API", fields.path("components").path(0).path("name").asText());
        assertEquals("tester@example.com", fields.path("reporter").path("name").asText());
        // The environment field joins a DidNotTry reproducibility with the code of the locale the
        // form has selected.
        assertEquals("Reproducible: DidNotTry, locale: " + form.selectedLocale.code, fields.path("environment").asText());
    }

    @Test
    public void theOwnerMakesAnItemTheCoverThenRemovesIt() throws Exception {
        // User 1001 owns My Desk, so the sheet offers the owner's options.
        SectionActivity activity = openMyDesk();
        MenuSheetView options = longPress(activity, "mydesk-0");
        assertTrue(options(options).containsAll(Arrays.asList("Remove from magazine", "Make magazine cover")));
        tap(options, R.id.option_promote_to_cover);
        TestApplication.settle();
        // The update feed URL for user 1001, with the magazine id percent-encoded, reads the
        // magazine as the server holds it after each change.
        String feed = TestApplication.server.baseUrl() + "v1/flipboard/updateFeed/1001?sections=auth%2Fflipboard%2Fmagazine%2F600";
        assertEquals("mydesk-0", SectionActivityTest.get(feed).path("coverItem").path("id").asText());

        // A new long press opens a fresh sheet for the removal.
        tap(longPress(activity, "mydesk-0"), R.id.option_remove_from_magazine);
        TestApplication.settle();
        // No item with id mydesk-0 remains in the server's feed.
        for (com.fasterxml.jackson.databind.JsonNode item : SectionActivityTest.get(feed).path("items")) {
            assertFalse(item.path("id").asText().equals("mydesk-0"));
        }
        SectionFragment fragment = activity.sectionFragment;
        // The removal also takes the item out of the section in memory, and its card on the
        // current page gives way to the removed-item notice.
        assertEquals(null, activity.sectionFragment.section.getItemByIdString("mydesk-0"));
        View page = fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex());
        assertEquals(null, DetailActivityTest.itemView(page, "mydesk-0"));
        assertTrue(DetailActivityTest.text(page).contains(activity.getString(R.string.removed_item_text)));
    }
}

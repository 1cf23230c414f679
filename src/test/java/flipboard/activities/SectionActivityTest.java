/*
 * Robolectric tests of the section screen's options menu and of the screens its options start, run
 * against the test application's stub server. The helpers sign a user in or start the app as
 * returning user 1001, open a section, rebuild the menu as the window does, and tap an option by
 * title or by id. Each tap is followed by TestApplication.settle so queued work finishes before
 * the test asserts. Several tests first set up server state with direct HTTP calls through post
 * and get. They then check both the app's model and what the server reports afterwards. Started
 * activities are read from Robolectric's shadows in the order they were started.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.FlipUIView;
import flipboard.gui.TopicSearchBar;
import flipboard.gui.personal.ServiceListFragment;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserTest;
import flipboard.util.AccountFlowLauncher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The section screen's options menu, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

    /**
     * Signs in uid and adds the section as a temporary one only when the user has none under the
     * same remote id, so a followed section is not added twice; the activity is built from the
     * section's own intent and settled before it is returned.
     */
    static SectionActivity open(String uid, Section section) {
        User user = UserTest.signIn(uid);
        if (user.getSection(section.descriptor.remoteid) == null) {
            user.addTempSection(section);
        }
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class,
                section.buildIntent(RuntimeEnvironment.getApplication(), "launch")).setup().get();
        TestApplication.settle();
        return activity;
    }

    /** The titles of the options the menu shows now, made as the window makes its menu panel. */
    public static List<String> options(SectionActivity activity) {
        // RoboMenu is a plain in-memory menu; calling create and then prepare follows the window's
        // order, so items that prepare hides are dropped by the visibility check below.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                // String.valueOf turns a null title into "null" instead of throwing.
                titles.add(String.valueOf(menu.getItem(i).getTitle()));
            }
        }
        return titles;
    }

    /**
     * Starts the app as returning user 1001 and follows the launcher to the home section; the
     * launcher, which closed itself, then goes.
     */
    public static ActivityController<SectionActivity> startHome() {
        // Registering the user before the launcher runs makes it route to home rather than to
        // first run.
        FlipboardManager.instance.registerUser(new User("1001"));
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        TestApplication.settle();
        // The home screen is built from the very intent the launcher started, so its extras match
        // a real launch.
        ActivityController<SectionActivity> home = Robolectric.buildActivity(SectionActivity.class,
                shadowOf(launch.get()).getNextStartedActivity()).setup();
        launch.pause().stop().destroy();
        // Settling after the launcher is torn down lets work queued by home's setup finish before
        // callers assert.
        TestApplication.settle();
        return home;
    }

    /**
     * Taps the option of that title in the menu the activity shows now.
     */
    public static void choose(SectionActivity activity, String title) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        // Only visible items can match, and the first match wins; the error lists the visible
        // titles that were on offer.
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                TestApplication.settle();
                return;
            }
        }
        throw new AssertionError("no option " + title + " in " + options(activity));
    }

    /**
     * The intent of the activity of that type started for a result (the started ones are kept
     * for the whole app, oldest first).
     */
    static Intent startedForResult(SectionActivity activity, Class<?> type) {
        Intent started;
        // Each pass takes the next intent from the queue of activities started for a result and
        // skips other types; skipped intents are consumed, so a later call sees only what came
        // after the match.
        do {
            started = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (!type.getName().equals(started.getComponent().getClassName()));
        return started;
    }

    static void pick(SectionActivity activity, int id) {
        // Clicks by menu item id through the shadow, without rebuilding the menu as choose does.
        shadowOf(activity).clickMenuItem(id);
        TestApplication.settle();
    }

    public static JsonNode get(String url) throws Exception {
        // Reads the whole body as JSON with Jackson; try-with-resources closes the stream even
        // when parsing throws.
        try (InputStream in = new URL(url).openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    @Test
    public void sharesFlipsAndSetsUpTheSection() throws Exception {
        // A resolver entry for plain-text sends gives the share dialog one target app to list.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Section technology = new Section("flipboard/topic%2Ftechnology", "Technology", "flipboard", null, false);
        SectionActivity activity = open("3501", technology);
        // The list is compared in its exact visible order, so adding, hiding or reordering any
        // option for a topic section breaks this check.
        assertEquals(Arrays.asList("Share", "Flip into a magazine", "Back to top", "Layout density",
                "Save for offline reading", "Notifications", "About", "Content guide"), options(activity));

        // Sharing hands the section's short link to the app picked.
        pick(activity, R.id.section_share_section);
        // Tapping the first item of the share dialog picks that target.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApplication.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        // Other activities may have been started before the send, so the loop skips them until it
        // reaches ACTION_SEND.
        while (!Intent.ACTION_SEND.equals(sent.getAction())) {
            sent = shadowOf(activity).getNextStartedActivity();
        }
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text may carry words around the link; this cuts from the server's short-link
        // prefix up to the next whitespace, so "read BASEs/x1 today" yields "BASEs/x1" when BASE
        // is the base URL.
        link = link.substring(link.indexOf(TestApplication.server.baseUrl() + "s/")).split("\\s")[0];
        // Resolving the short link on the stub server must give the section's full url.
        assertEquals(TestApplication.server.baseUrl() + "section/" + technology.descriptor.remoteid,
                get(link).path("url").asText());

        pick(activity, R.id.section_flip_into);
        // Idling the main looper for a second lets delayed work attach the flip sheet as the last
        // child of the bottom sheet layout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.bottomSheetLayout.getChildAt(activity.bottomSheetLayout.getChildCount() - 1) instanceof FlipUIView);
        // Back closes the sheet before the next option is picked.
        activity.onBackPressed();

        pick(activity, R.id.section_item_prominence_override);
        // The density settings are started for a result and carry the section id under "sid".
        Intent density = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsDensityActivity.class.getName(), density.getComponent().getClassName());
        assertEquals(technology.descriptor.remoteid, density.getStringExtra("sid"));
    }

    /** The profile section of the user id, as a link to it makes it. */
    static Section profile(String userId, String title) {
        // Builds the link as a profile link arrives, with the remote id made from the user id, so
        // the Section made from it is that user's profile.
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "flipboard/user%2F" + userId;
        link.title = title;
        link.service = "flipboard";
        link.feedType = "profile";
        link.userID = userId;
        return new Section(link);
    }

    @Test
    public void blocksAndUnblocksTheAuthor() throws Exception {
        Section profile = profile("5000", "Tech Writer");
        SectionActivity activity = open("3502", profile);
        // On someone else's profile the menu offers block, named with the title, and mute, but not
        // posting.
        List<String> others = options(activity);
        assertTrue(others.containsAll(Arrays.asList("Block Tech Writer", "Mute this person")));
        assertFalse(others.contains("Post to this profile"));

        pick(activity, R.id.section_block_user_toggle);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Blocking needs confirmation; only the positive button sends it.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        // Checked both in the server's record for the signed-in user and in the section's own
        // state; the menu title then turns into Unblock.
        assertTrue(TestApplication.server.user("3502").blocks.contains("5000"));
        assertTrue(profile.isBlockingAuthor());
        assertTrue(options(activity).contains("Unblock Tech Writer"));

        // Unblocking has no confirmation dialog: pick settles, and the state is checked straight
        // after.
        pick(activity, R.id.section_block_user_toggle);
        assertFalse(TestApplication.server.user("3502").blocks.contains("5000"));
        assertFalse(profile.isBlockingAuthor());
    }

    static JsonNode post(String call, String form) throws Exception {
        // Sends a form-encoded body to the stub server's v1 API and parses the JSON reply;
        // setDoOutput makes the request a POST, and callers must URL-encode form values, as the
        // tests do for ids.
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new URL(TestApplication.server.baseUrl() + "v1/" + call).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        try (InputStream in = connection.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    @Test
    public void resetsTheCoverOfItsOwnMagazineAndLeavesAnotherAsContributor() throws Exception {
        // Made elsewhere: a magazine of the user's, with a cover picked.
        JsonNode magazine = post("curator/createMagazine/3503", "title=Desk").path("magazine");
        // The remote id and target come from the creation reply; composing into the target yields
        // the item id, which is then promoted to cover.
        String magazineId = magazine.path("remoteid").asText();
        String target = magazine.path("magazineTarget").asText();
        String itemId = post("social/compose/3503", "message=first&url=https%3A%2F%2Fnews.example%2Fa&target=" + target).path("result").asText();
        post("curator/promoteToCover/3503", "target=" + java.net.URLEncoder.encode(magazineId, "UTF-8") + "&oid=" + itemId);
        String feed = TestApplication.server.baseUrl() + "v1/flipboard/updateFeed/3503?sections=" + java.net.URLEncoder.encode(magazineId, "UTF-8");
        // Confirms the cover is set before the app is involved, so the later missing-node check
        // shows the reset worked.
        assertEquals(itemId, get(feed).path("coverItem").path("id").asText());

        SectionActivity activity = open("3503", new Section(magazineId, "Desk", "flipboard", null, false));
        List<String> own = options(activity);
        // The failure message shows the full list; the owner gets Compose and Reset the cover, but
        // not Stop contributing.
        assertTrue(own.toString(), own.containsAll(Arrays.asList("Compose", "Reset the cover")));
        assertFalse(own.contains("Stop contributing"));
        pick(activity, R.id.section_reset_cover_magazine);
        // After the reset the feed reply has no coverItem field at all; Jackson's path returns a
        // missing node rather than null.
        assertTrue(get(feed).path("coverItem").isMissingNode());
        pick(activity, R.id.section_open_compose);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        // Compose is started for this magazine through extra_section_id.
        assertEquals(magazineId, compose.getStringExtra("extra_section_id"));
    }

    @Test
    public void leavesAMagazineItContributesTo() throws Exception {
        // Makes user 3504 a contributor of magazine 400 on the server; setting the uid and
        // fetching magazines lets the local user know of it before the section opens.
        post("curator/acceptContributorInvite/3504", "target=magazine-400&token=notes-400");
        FlipboardManager.instance.user.setUid("3504");
        FlipboardManager.instance.user.fetchMagazines();
        SectionActivity activity = open("3504", new Section("auth/flipboard/magazine/400", "Team Notes", "flipboard", null, false));
        List<String> contributing = options(activity);
        assertTrue(contributing.toString(), contributing.containsAll(Arrays.asList("Compose", "Stop contributing")));
        // A contributor gets Stop contributing but not the owner's Reset the cover.
        assertFalse(contributing.contains("Reset the cover"));

        pick(activity, R.id.section_remove_self_as_contributor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        // After confirming, the server no longer lists the magazine and the menu drops the option.
        assertFalse(TestApplication.server.user("3504").contributorMagazines.contains("auth/flipboard/magazine/400"));
        assertFalse(options(activity).contains("Stop contributing"));
    }

    @Test
    public void theMenuOpensTheContentGuide() throws Exception {
        SectionActivity home = startHome().get();
        choose(home, "Content guide");
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentDrawerTabletActivity.class.getName(), guide.getComponent().getClassName());
        // The started intent is built into a real activity, whose "content" fragment must be a
        // ServiceListFragment.
        ContentDrawerTabletActivity opened = DetailActivityTest.start(guide);
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("content") instanceof ServiceListFragment);
    }

    @Test
    public void editsTheTitleAndVisibilityOfItsOwnMagazine() throws Exception {
        // Made elsewhere: a magazine of the returning user's.
        JsonNode created = post("curator/createMagazine/1001", "title=Bench+notes&magazineVisibility=public").path("magazine");
        String magazineId = created.path("remoteid").asText();
        // One item is composed into the new public magazine before the app opens it.
        post("social/compose/1001", "message=first&url=https%3A%2F%2Fnews.example%2Fa&target=" + created.path("magazineTarget").asText());
        SectionActivity magazine = openOwnMagazine(magazineId, "Bench notes");
        choose(magazine, "Edit magazine");
        Intent edit = startedForResult(magazine, MagazinePreferencesActivity.class);
        MagazinePreferencesActivity preferences = Robolectric.buildActivity(MagazinePreferencesActivity.class, edit).setup().get();
        View screen = preferences.findViewById(android.R.id.content);
        EditText title = DetailActivityTest.find(screen, EditText.class);
        assertEquals("Bench notes", title.getText().toString());
        // A blank title is refused: Done leaves the screen open.
        title.setText("  ");
        done(preferences).performClick();
        assertFalse(preferences.isFinishing());

        title.setText("Workbench");
        // With a new title and the box checked, the public magazine comes back private from the
        // server.
        DetailActivityTest.find(screen, CheckBox.class).setChecked(true);
        done(preferences).performClick();
        TestApplication.settle();
        assertTrue(preferences.isFinishing());
        assertEquals("Workbench", FlipboardManager.instance.user.getMagazineByRemoteId(magazineId).title);
        assertEquals("private", visibility(magazineId));
        // Once the preferences' result code and intent are handed back, the section and the header
        // of the first page show the new title.
        shadowOf(magazine).receiveResult(edit, shadowOf(preferences).getResultCode(), shadowOf(preferences).getResultIntent());
        TestApplication.settle();
        assertEquals("Workbench", magazine.sectionFragment.section.getTitle());
        // trim drops whitespace around the header text.
        assertEquals("Workbench", DetailActivityTest.text(magazine.sectionFragment.flipView.getViewAt(0).findViewById(R.id.header_title_view)).trim());
    }

    /** A magazine of the returning user's, opened from the app's start as a tapped link opens it. */
    private static SectionActivity openOwnMagazine(String magazineId, String title) throws Exception {
        // Goes through home so the magazine opens as it would from a tapped link, then builds the
        // activity that was started.
        SectionActivity home = startHome().get();
        AccountFlowLauncher.openMagazine(home, magazineId, title, "flipboard", null, "sectionLink");
        return DetailActivityTest.start(shadowOf(home).getNextStartedActivity());
    }

    /** The magazine settings' Done button. */
    private static View done(MagazinePreferencesActivity preferences) {
        // Collects the views whose text matches the Done string and takes the first; with no match
        // get(0) throws.
        ArrayList<View> done = new ArrayList<>();
        preferences.findViewById(android.R.id.content).findViewsWithText(done,
                preferences.getString(R.string.done_button), View.FIND_VIEWS_WITH_TEXT);
        return done.get(0);
    }

    /** The visibility the server keeps for a magazine of the returning user's. */
    private static String visibility(String magazineId) throws Exception {
        String visibility = null;
        // Lists the owner's magazines and keeps the visibility of the one with that remote id: the
        // last match if it is listed twice, null when absent.
        for (JsonNode made : get(TestApplication.server.baseUrl() + "v1/curator/magazines/1001?owner=1001").path("magazines")) {
            if (magazineId.equals(made.path("remoteid").asText())) {
                visibility = made.path("magazineVisibility").asText();
            }
        }
        return visibility;
    }

    @Test
    public void aGroupMagazineKeepsItsVisibilityWhenOnlyItsTitleIsEdited() throws Exception {
        // Made elsewhere: a magazine of the returning user's that others may contribute to.
        String magazineId = post("curator/createMagazine/1001", "title=Crew+notes&magazineVisibility=group")
                .path("magazine").path("remoteid").asText();
        SectionActivity magazine = openOwnMagazine(magazineId, "Crew notes");
        choose(magazine, "Edit magazine");
        MagazinePreferencesActivity preferences = Robolectric.buildActivity(MagazinePreferencesActivity.class,
                startedForResult(magazine, MagazinePreferencesActivity.class)).setup().get();
        DetailActivityTest.find(preferences.findViewById(android.R.id.content), EditText.class).setText("Crew log");
        done(preferences).performClick();
        TestApplication.settle();
        assertTrue(preferences.isFinishing());
        // Only the title changed, so group visibility must stay as it was, unlike the private
        // switch above.
        assertEquals("group", visibility(magazineId));
    }

    @Test
    public void postsOntoItsOwnProfile() throws Exception {
        SectionActivity home = startHome().get();
        // as a tapped link to the user's profile opens it
        AccountFlowLauncher.openSection(home, profile("1001", "A Reader"), "sectionLink");
        SectionActivity profile = DetailActivityTest.start(shadowOf(home).getNextStartedActivity());
        // On the user's own profile mute is absent and posting is offered.
        assertFalse(options(profile).contains("Mute this person"));
        choose(profile, "Post to this profile");
        Intent compose = startedForResult(profile, FlipComposeActivity.class);
        FlipComposeActivity activity = Robolectric.buildActivity(FlipComposeActivity.class, compose).setup().get();
        // nanoTime makes the text unique, so the matches below can only be this post.
        String text = "Notes on my own page " + System.nanoTime();
        activity.composeFragment.text.setText(text);
        ComposeActivityTest.sendButton(activity).performClick();
        TestApplication.settle();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // Passing the OK result back puts the new post first in the section's items.
        shadowOf(profile).receiveResult(compose, Activity.RESULT_OK, shadowOf(activity).getResultIntent());
        TestApplication.settle();
        assertEquals(text, profile.sectionFragment.section.items.get(0).title);
        // the page the user returns to leads with the post
        assertEquals(text, profile.sectionFragment.getCurrentPageItems().get(0).title);
    }

    @Test
    public void thePhoneSearchFindsATopicAndOpensIt() {
        SectionActivity home = startHome().get();
        // True means the screen handles search itself; idling lets the discovery view attach.
        assertTrue(home.onSearchRequested());
        shadowOf(Looper.getMainLooper()).idle();
        View discovery = home.findViewById(R.id.fragment_container);
        DetailActivityTest.find(discovery, TopicSearchBar.class).setText("tra");
        // Idling half a second lets a delayed search run after typing; "tra" must then list Travel
        // first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestApplication.settle();
        ListView results = DetailActivityTest.find(discovery, ListView.class);
        assertEquals("Travel", results.getAdapter().getItem(0));
        // Tapping the first row starts a section screen whose sid the user now resolves to a
        // section titled Travel.
        results.performItemClick(null, 0, 0);
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("Travel", FlipboardManager.instance.user.getSection(opened.getStringExtra("sid")).getTitle());
    }
}

package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.Menu;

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
import flipboard.gui.personal.ServiceListFragment;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The section screen's options menu, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class SectionActivityTest {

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
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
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
        FlipboardManager.instance.registerUser(new User("1001"));
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).setup();
        TestApplication.settle();
        ActivityController<SectionActivity> home = Robolectric.buildActivity(SectionActivity.class,
                shadowOf(launch.get()).getNextStartedActivity()).setup();
        launch.pause().stop().destroy();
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
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
                activity.onOptionsItemSelected(menu.getItem(i));
                TestApplication.settle();
                return;
            }
        }
        throw new AssertionError("no option " + title + " in " + options(activity));
    }

    static void pick(SectionActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        TestApplication.settle();
    }

    static JsonNode get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    @Test
    public void sharesFlipsAndSetsUpTheSection() throws Exception {
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        Section technology = new Section("flipboard/topic%2Ftechnology", "Technology", "flipboard", null, false);
        SectionActivity activity = open("3501", technology);
        assertEquals(Arrays.asList("Share", "Flip into a magazine", "Back to top", "Layout density",
                "Save for offline reading", "Notifications", "About", "Content guide"), options(activity));

        // Sharing hands the section's short link to the app picked.
        pick(activity, R.id.section_share_section);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        TestApplication.settle();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        while (!Intent.ACTION_SEND.equals(sent.getAction())) {
            sent = shadowOf(activity).getNextStartedActivity();
        }
        String link = sent.getStringExtra(Intent.EXTRA_TEXT);
        link = link.substring(link.indexOf(TestApplication.server.baseUrl() + "s/")).split("\\s")[0];
        assertEquals(TestApplication.server.baseUrl() + "section/" + technology.descriptor.remoteid,
                get(link).path("url").asText());

        pick(activity, R.id.section_flip_into);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(activity.bottomSheetLayout.getChildAt(activity.bottomSheetLayout.getChildCount() - 1) instanceof FlipUIView);
        activity.onBackPressed();

        pick(activity, R.id.section_item_prominence_override);
        Intent density = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SettingsDensityActivity.class.getName(), density.getComponent().getClassName());
        assertEquals(technology.descriptor.remoteid, density.getStringExtra("sid"));
    }

    @Test
    public void blocksAndUnblocksTheAuthor() throws Exception {
        FeedSectionLink link = new FeedSectionLink();
        link.remoteid = "flipboard/user%2F5000";
        link.title = "Tech Writer";
        link.service = "flipboard";
        link.feedType = "profile";
        link.userID = "5000";
        Section profile = new Section(link);
        SectionActivity activity = open("3502", profile);
        assertTrue(options(activity).contains("Block Tech Writer"));

        pick(activity, R.id.section_block_user_toggle);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        assertTrue(TestApplication.server.user("3502").blocks.contains("5000"));
        assertTrue(profile.isBlockingAuthor());
        assertTrue(options(activity).contains("Unblock Tech Writer"));

        pick(activity, R.id.section_block_user_toggle);
        assertFalse(TestApplication.server.user("3502").blocks.contains("5000"));
        assertFalse(profile.isBlockingAuthor());
    }

    static JsonNode post(String call, String form) throws Exception {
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
        String magazineId = magazine.path("remoteid").asText();
        String target = magazine.path("magazineTarget").asText();
        String itemId = post("social/compose/3503", "message=first&url=https%3A%2F%2Fnews.example%2Fa&target=" + target).path("result").asText();
        post("curator/promoteToCover/3503", "target=" + java.net.URLEncoder.encode(magazineId, "UTF-8") + "&oid=" + itemId);
        String feed = TestApplication.server.baseUrl() + "v1/flipboard/updateFeed/3503?sections=" + java.net.URLEncoder.encode(magazineId, "UTF-8");
        assertEquals(itemId, get(feed).path("coverItem").path("id").asText());

        SectionActivity activity = open("3503", new Section(magazineId, "Desk", "flipboard", null, false));
        List<String> own = options(activity);
        assertTrue(own.toString(), own.containsAll(Arrays.asList("Compose", "Reset the cover")));
        assertFalse(own.contains("Stop contributing"));
        pick(activity, R.id.section_reset_cover_magazine);
        assertTrue(get(feed).path("coverItem").isMissingNode());
        pick(activity, R.id.section_open_compose);
        Intent compose = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposeActivity.class.getName(), compose.getComponent().getClassName());
        assertEquals(magazineId, compose.getStringExtra("extra_section_id"));
    }

    @Test
    public void leavesAMagazineItContributesTo() throws Exception {
        post("curator/acceptContributorInvite/3504", "target=magazine-400&token=notes-400");
        FlipboardManager.instance.user.setUid("3504");
        FlipboardManager.instance.user.fetchMagazines();
        SectionActivity activity = open("3504", new Section("auth/flipboard/magazine/400", "Team Notes", "flipboard", null, false));
        List<String> contributing = options(activity);
        assertTrue(contributing.toString(), contributing.containsAll(Arrays.asList("Compose", "Stop contributing")));
        assertFalse(contributing.contains("Reset the cover"));

        pick(activity, R.id.section_remove_self_as_contributor);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        assertFalse(TestApplication.server.user("3504").contributorMagazines.contains("auth/flipboard/magazine/400"));
        assertFalse(options(activity).contains("Stop contributing"));
    }

    @Test
    public void theMenuOpensTheContentGuide() throws Exception {
        SectionActivity home = startHome().get();
        choose(home, "Content guide");
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(ContentDrawerTabletActivity.class.getName(), guide.getComponent().getClassName());
        ContentDrawerTabletActivity opened = DetailActivityTest.start(guide);
        assertTrue(opened.getSupportFragmentManager().findFragmentByTag("content") instanceof ServiceListFragment);
    }
}

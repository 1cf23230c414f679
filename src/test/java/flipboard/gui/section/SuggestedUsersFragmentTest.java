/*
 * Exercises the find-friends screen under Robolectric. Each test follows the intent that the
 * account flow or the empty feed's button starts, builds ContentDrawerTabletActivity from it and
 * looks up the SuggestedUsersFragment under the "content" tag. Each entry in the fragment's
 * fragments list is a SuggestedUsersListFragment at the same index as its service in sources. Its
 * ListView adapter is read directly for names and row views. Following is checked in two places:
 * locally through the profile section's isFollowing, and on the server by reading the stored state
 * of user 1001 after the delayed upload.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionActivityTest;
import flipboard.app.R;
import flipboard.app.TestApplication;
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
 * Find friends: the tabs of people the server suggests, per service, as the empty flip feed's
 * button opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestedUsersFragmentTest {

    private static List<String> names(SuggestedUsersFragment fragment, int tab) {
        // The tab index is also the index of the tab's service in the fragment's sources list.
        ListView list = ((SuggestedUsersListFragment) fragment.fragments.get(tab)).listView;
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses each adapter item's string form, which the tests compare with display names.
            names.add(String.valueOf(list.getAdapter().getItem(i)));
        }
        return names;
    }

    @Test
    public void showsSuggestedPeoplePerServiceAndOpensTheirProfiles() {
        User user = UserTest.signIn("2501");
        FlipboardActivity feed = Robolectric.buildActivity(FlipboardActivity.class).setup().get();
        // Starts the account flow as the flip feed does, passing "flip_feed" as its source. The
        // next started activity is the find-friends screen.
        AccountFlowLauncher.launch(feed, user.uid, "flip_feed");
        Intent intent = shadowOf(feed).getNextStartedActivity();
        ContentDrawerTabletActivity activity = Robolectric.buildActivity(ContentDrawerTabletActivity.class, intent).setup().get();
        // Lets the suggestions request finish so that the tabs and lists exist.
        TestApplication.settle();
        SuggestedUsersFragment fragment = (SuggestedUsersFragment) activity.getSupportFragmentManager().findFragmentByTag("content");

        // The tab strip's first child holds the tab views, one per service in sources.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) fragment.getView().findViewById(R.id.suggested_users_tab_strip)).getChildAt(0);
        assertEquals(fragment.sources.size(), tabs.getChildCount());
        assertEquals("flipboard", fragment.sources.get(0));
        assertEquals(List.of("Tech Writer", "Curator"), names(fragment, 0));

        ListView people = ((SuggestedUsersListFragment) fragment.fragments.get(0)).listView;
        // Clicks position 0, the first suggested person, Tech Writer.
        people.performItemClick(null, 0, 0);
        Intent profile = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("flipboard/user%2F5000", profile.getStringExtra("sid"));
        // The profile intent carries find_friends as its source.
        assertEquals("find_friends", profile.getStringExtra("source"));

        // Picks the tab by the index of the twitter service in sources rather than by a fixed
        // position.
        tabs.getChildAt(fragment.sources.indexOf("twitter")).performClick();
        // Lets the newly chosen tab load its list before its names are read.
        TestApplication.settle();
        assertEquals(List.of("The Desk"), names(fragment, fragment.sources.indexOf("twitter")));
    }

    @Test
    public void theEmptyFlipsByFriendsFeedFindsPeopleToFollow() throws Exception {
        SectionActivity home = SectionActivityTest.startHome().get();
        // The friends' flips section, taken from the signed-in user of the home activity.
        Section friends = FlipboardManager.instance.user.getSection("auth/flipboard/curator%2Fflipsbyfriends");
        SectionActivity feed = Robolectric.buildActivity(SectionActivity.class, friends.buildIntent(home, "toc")).setup().get();
        // Lets the empty feed load, so its no-content button is shown.
        TestApplication.settle();

        TextView button = feed.findViewById(R.id.no_content_button);
        assertEquals(feed.getString(R.string.find_people_to_follow_button), button.getText().toString());
        button.performClick();
        Intent intent = shadowOf(feed).getNextStartedActivity();
        assertEquals(ContentDrawerTabletActivity.class.getName(), intent.getComponent().getClassName());
        // The extra carries 1001, the same user whose server state tocSections reads.
        assertEquals("1001", intent.getStringExtra(ContentDrawerTabletActivity.EXTRA_FIND_PEOPLE));

        // each person's toggle follows their profile, and the state reaches the server
        ContentDrawerTabletActivity people = Robolectric.buildActivity(ContentDrawerTabletActivity.class, intent).setup().get();
        TestApplication.settle();
        SuggestedUsersFragment fragment = (SuggestedUsersFragment) people.getSupportFragmentManager().findFragmentByTag("content");
        ListView list = ((SuggestedUsersListFragment) fragment.fragments.get(0)).listView;
        // getView with no recycled view builds a fresh row for the first person. The toggle is the
        // row's child at index 1.
        ToggleButton follow = (ToggleButton) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals(people.getString(R.string.follow_button), follow.getText().toString());
        // The follow state changes on the click itself; isFollowing is asserted with no settling
        // first.
        follow.performClick();
        Section profile = FlipboardManager.instance.user.getSection("flipboard/user%2F5000");
        assertTrue(profile.isFollowing());
        // Rebuilding the row from the adapter shows that its label follows the follow state, not
        // only the toggle that was clicked.
        follow = (ToggleButton) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(1);
        assertEquals(people.getString(R.string.following_button), follow.getText().toString());
        // the state goes up five seconds after the change
        Thread.sleep(5000);
        // After the wait, settling lets the state upload reach the server.
        TestApplication.settle();
        assertTrue(tocSections().contains("flipboard/user%2F5000"));

        // Clicks the toggle from the rebuilt row, which unfollows the profile.
        follow.performClick();
        assertFalse(profile.isFollowing());
        Thread.sleep(5000);
        TestApplication.settle();
        assertFalse(tocSections().contains("flipboard/user%2F5000"));
    }

    /** The ids of the sections the server keeps as followed by user 1001. */
    private static String tocSections() throws Exception {
        // Reads the server's stored state for user 1001 and returns the tocSections node as JSON
        // text, so callers check for a section id as a substring.
        return SectionActivityTest.get(TestApplication.server.baseUrl() + "v1/flipboard/userState/1001?revision=-1")
                .path("state").path("data").path("tocSections").toString();
    }
}

/*
 * Robolectric tests drive the first-launch topic and magazine picker as a real launch would, and
 * also drive the same picker hosted inside the app. firstRun sets the device id, builds
 * LaunchActivity, and builds the picker from the intent that launch started, so the id alone
 * decides which layout appears. The helpers idle the main looper and then walk the visible view
 * tree under the topic cloud to find topic tags and magazine tiles by their shown text. Each test
 * clicks topics, tiles and the done button, calls TestApplication.settle after steps that wait on
 * the server, and checks followed ids through TopicPickerFragmentTest.followedIds.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.firstrun.TopicPickerMagazineTile;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic and magazine picker of first launch. The device's cover test group decides the picker:
 * the publisher-magazines group gets this one with the publishers' magazines on top and
 * recommended magazines under each picked topic (the stub server recommends one for Technology);
 * done follows the picked topics and magazines.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicMagazinePickerFragmentTest {
    /** Device ids whose bucket of the cover test falls in a given group. */
    private static final String PUBLISHER_MAGAZINES_GROUP = "device-8";
    private static final String NEW_COVER_GROUP = "device-23";
    private static final String CONTROL_GROUP = "device-0";

    /**
     * The udid is set before LaunchActivity is built, so the launch already sees it when it
     * chooses its next screen. The picker is then built from the intent the launch actually
     * started, not from a fresh intent, so any extras the launch added reach the picker.
     */
    private static FirstLaunchTopicPickerActivity firstRun(String deviceId) {
        FlipboardManager.instance.udid = deviceId;
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        return Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup().get();
    }

    /**
     * Idling the main looper first applies posted view updates, such as a magazine row added after
     * a click, before the tree is read.
     */
    private static <T extends View> List<T> shown(View root, Class<T> type) {
        shadowOf(Looper.getMainLooper()).idle();
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> out) {
        // A hidden or gone view cuts off its whole subtree, so tiles inside a hidden row are not
        // counted even if they are visible themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A matching view is not searched further, so a match nested inside another match is never
        // collected.
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    /**
     * Returns the first visible tag whose text equals the title, or null. Callers click the result
     * directly, so a missing topic fails with a NullPointerException rather than an assertion.
     */
    private static SelectableTopicTagView topic(View cloud, String title) {
        for (SelectableTopicTagView topic : shown(cloud, SelectableTopicTagView.class)) {
            if (title.contentEquals(topic.getText())) {
                return topic;
            }
        }
        return null;
    }

    /**
     * The titles come back in tree order, and the tests compare that exact order, for example
     * ["Daily Picks", "Good Reads"].
     */
    private static List<String> magazineTitles(View cloud) {
        List<String> titles = new ArrayList<>();
        for (TopicPickerMagazineTile tile : shown(cloud, TopicPickerMagazineTile.class)) {
            titles.add(((TextView) tile.findViewById(R.id.topic_picker_magazine_tile_title)).getText().toString());
        }
        return titles;
    }

    /**
     * Tiles are looked up again after each click instead of being held in a variable, because
     * adding or removing a row can replace the views.
     */
    private static TopicPickerMagazineTile tile(View cloud, String title) {
        for (TopicPickerMagazineTile tile : shown(cloud, TopicPickerMagazineTile.class)) {
            if (title.contentEquals(((TextView) tile.findViewById(R.id.topic_picker_magazine_tile_title)).getText())) {
                return tile;
            }
        }
        return null;
    }

    @Test
    public void recommendedMagazineUnderAPickedTopicIsFollowedOnDone() {
        FirstLaunchTopicPickerActivity activity = firstRun(PUBLISHER_MAGAZINES_GROUP);
        View cloud = activity.findViewById(R.id.picker_topic_cloud);
        TextView bottomText = activity.findViewById(R.id.picker_bottom_bar_text);
        assertEquals(List.of("Daily Picks"), magazineTitles(cloud));

        topic(cloud, "Technology").performClick();
        // Lets the recommendation request for Technology finish; without it, Good Reads would not
        // be shown yet.
        TestApplication.settle();
        assertEquals(List.of("Daily Picks", "Good Reads"), magazineTitles(cloud));
        tile(cloud, "Good Reads").performClick();
        assertTrue(tile(cloud, "Good Reads").isSelected());
        // A picked magazine does not count toward the topic minimum, so the bottom text still asks
        // for topics.
        assertEquals("Pick some topics", bottomText.getText().toString());

        activity.findViewById(R.id.picker_bottom_bar_done_button).performClick();
        // One topic is picked, and the toast asks for 2 more, which puts the minimum at three.
        // Nothing is started, so the user stays on the picker.
        assertEquals("Follow 2 more topics", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        topic(cloud, "News").performClick();
        topic(cloud, "Food").performClick();
        // Three topics are now picked, which reaches the minimum and changes the bottom text.
        assertEquals("Nearly there", bottomText.getText().toString());
        activity.findViewById(R.id.picker_bottom_bar_done_button).performClick();
        TestApplication.settle();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Section.COVER_STORIES_ID, home.getStringExtra("sid"));
        Set<String> followed = TopicPickerFragmentTest.followedIds();
        // The three picked topics and the selected magazine 100 must all be followed, while
        // magazine 200 must stay unfollowed.
        assertTrue(followed.containsAll(List.of("flipboard/topic%2Ftechnology", "flipboard/topic%2Fnews",
                "flipboard/topic%2Ffood", "flipboard/magazine/100")));
        assertFalse(followed.contains("flipboard/magazine/200"));
    }

    @Test
    public void magazineRowStaysOnlyWhileItsTopicOrOneOfItsMagazinesIsPicked() {
        View cloud = firstRun(PUBLISHER_MAGAZINES_GROUP).findViewById(R.id.picker_topic_cloud);
        SelectableTopicTagView technology = topic(cloud, "Technology");
        technology.performClick();
        // Science has no recommended magazines, so it gets no row.
        topic(cloud, "Science").performClick();
        TestApplication.settle();
        assertEquals(List.of("Daily Picks", "Good Reads"), magazineTitles(cloud));

        tile(cloud, "Good Reads").performClick();
        // Technology is unpicked here while Good Reads is still selected, so the row of magazines
        // stays.
        topic(cloud, "Technology").performClick();
        assertEquals(List.of("Daily Picks", "Good Reads"), magazineTitles(cloud));

        // Unselecting the last picked magazine of an unpicked topic removes its row, and only the
        // top publisher row is left.
        tile(cloud, "Good Reads").performClick();
        assertEquals(List.of("Daily Picks"), magazineTitles(cloud));
    }

    @Test
    public void coverTestGroupDecidesThePickerAndItsMagazines() {
        // The control group gets the other picker, which has category_next_button and no
        // bottom-bar done button.
        FirstLaunchTopicPickerActivity control = firstRun(CONTROL_GROUP);
        assertNotNull(control.findViewById(R.id.category_next_button));
        assertNull(control.findViewById(R.id.picker_bottom_bar_done_button));

        FirstLaunchTopicPickerActivity newCover = firstRun(NEW_COVER_GROUP);
        View cloud = newCover.findViewById(R.id.picker_topic_cloud);
        assertNotNull(newCover.findViewById(R.id.picker_bottom_bar_done_button));
        topic(cloud, "Technology").performClick();
        TestApplication.settle();
        // The new-cover group gets the bottom-bar picker, but it shows no magazines even after a
        // topic is picked and the server has answered.
        assertEquals(List.of(), magazineTitles(cloud));
    }

    @Test
    public void giftPreselectsItsTopics() {
        // LaunchActivity is skipped and the picker is built directly with the gift extra. Although
        // the id is in the control group, the test clicks the bottom-bar done button, so the gift
        // intent leads to this picker.
        FlipboardManager.instance.udid = CONTROL_GROUP;
        String gift = "{\"original\": {\"remoteid\": \"flipboard/magazine/100\", \"sectionTitle\": \"Good Reads\"},"
                + " \"tocSections\": [{\"remoteid\": \"flipboard/topic%2Fdesign\", \"title\": \"Design\", \"feedType\": \"topic\"}]}";
        FirstLaunchTopicPickerActivity activity = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, new Intent()
                .putExtra("extra_hide_cover", true).putExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD, gift)).setup().get();
        View cloud = activity.findViewById(R.id.picker_topic_cloud);
        // The topic from the gift's tocSections is shown first and is already selected. Together
        // with News and Sports, that makes the three topics the done button needs.
        SelectableTopicTagView first = shown(cloud, SelectableTopicTagView.class).get(0);
        assertEquals("Design", first.getText().toString());
        assertTrue(first.isSelected());

        topic(cloud, "News").performClick();
        topic(cloud, "Sports").performClick();
        activity.findViewById(R.id.picker_bottom_bar_done_button).performClick();
        TestApplication.settle();
        assertTrue(TopicPickerFragmentTest.followedIds().containsAll(List.of("flipboard/topic%2Fdesign", "flipboard/topic%2Fnews", "flipboard/topic%2Fsports")));
    }

    private static ActivityController<FlipboardActivity> inAppPicker() {
        // The fragment is added after create and before start, so it goes through start, resume
        // and visible together with its host. The controller is returned so a test can also tear
        // the host down.
        ActivityController<FlipboardActivity> controller = Robolectric.buildActivity(FlipboardActivity.class).create();
        FlipboardActivity host = controller.get();
        host.setContentView(R.layout.fragment_container);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, TopicMagazinePickerFragment.newInstance(true, "home", null), "picker").commit();
        return controller.start().resume().visible();
    }

    @Test
    public void inAppPickerFollowsPickedTopicsAndCloses() {
        FlipboardActivity host = inAppPicker().get();
        View cloud = host.findViewById(R.id.picker_topic_cloud);
        assertEquals("Follow some topics", ((TextView) host.findViewById(R.id.picker_bottom_bar_text)).getText().toString());

        topic(cloud, "Sports").performClick();
        // The bottom text counts picks as the user makes them, and the in-app picker does not ask
        // for three topics before done works.
        assertEquals("Following 1 topics", ((TextView) host.findViewById(R.id.picker_bottom_bar_text)).getText().toString());
        host.findViewById(R.id.picker_bottom_bar_done_button).performClick();
        TestApplication.settle();

        assertTrue(TopicPickerFragmentTest.followedIds().contains("flipboard/topic%2Fsports"));
        // Done both follows the picked topic and finishes the host activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void inAppPickerLeftBeforeTheFollowEndsStillFollows() {
        ActivityController<FlipboardActivity> controller = inAppPicker();
        topic(controller.get().findViewById(R.id.picker_topic_cloud), "Food").performClick();
        controller.get().findViewById(R.id.picker_bottom_bar_done_button).performClick();
        // The host is destroyed before settle lets the follow request finish, yet the followed set
        // must still gain Food.
        controller.pause().stop().destroy();
        TestApplication.settle();
        assertTrue(TopicPickerFragmentTest.followedIds().contains("flipboard/topic%2Ffood"));
    }
}

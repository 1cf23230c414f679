/*
 * Robolectric tests cover the topic picker that a device outside every cover test group sees on
 * first launch, and the same picker hosted in the app. Each test walks the flow through clicks and
 * checks the title text, toasts, dialogs and the intent started next. It then reads what was
 * followed from FlipboardManager.instance.user.sections through followedIds, which
 * TopicMagazinePickerFragmentTest also uses. The flows covered are reaching the minimum, signing
 * in on the cover and then creating an account, going offline, searching, and a returning user
 * picking from the server's recommendations.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.SelectableTopicTagView;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The topic picker: on first launch (a device in no cover test group gets this picker) the user
 * picks at least the configured minimum of topics, searches for more, and goes on to the home
 * section following them; in the app a signed-in user picks from the server's recommendations.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicPickerFragmentTest {

    private static FirstLaunchTopicPickerActivity firstRun() {
        // The picker must come from the intent LaunchActivity started, as in real use, rather than
        // from a fresh intent.
        FlipboardManager.instance.udid = "device-1";
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent next = shadowOf(launch).getNextStartedActivity();
        return Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup().get();
    }

    /** The topics the cloud shows, in order. */
    public static List<SelectableTopicTagView> topics(View root) {
        // Idles the looper so that topics added or filtered by posted work are present before the
        // cloud is read.
        shadowOf(Looper.getMainLooper()).idle();
        List<SelectableTopicTagView> out = new ArrayList<>();
        collect(root.findViewById(R.id.picker_topic_cloud), out);
        return out;
    }

    private static void collect(View view, List<SelectableTopicTagView> out) {
        // Only the tag's own visibility is checked, not its parents', so a tag inside a hidden
        // group is still returned.
        if (view instanceof SelectableTopicTagView && view.getVisibility() == View.VISIBLE) {
            out.add((SelectableTopicTagView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Builds the set of remoteids from the current user's sections at the moment of the call;
     * duplicates collapse.
     */
    static Set<String> followedIds() {
        Set<String> ids = new HashSet<>();
        for (Section section : FlipboardManager.instance.user.sections) {
            ids.add(section.descriptor.remoteid);
        }
        return ids;
    }

    /** Signs in on the sign-in screen as "reader"; returns the screen's result. */
    private static Intent signIn(LoginActivity login) {
        List<View> fields = new ArrayList<>();
        // Button extends TextView, so the list holds both fields and buttons in tree order. Index
        // 0 gets the name, and index 1 is clicked as the submit control.
        find(login.getWindow().getDecorView(), TextView.class, fields);
        ((TextView) fields.get(0)).setText("reader");
        fields.get(1).performClick();
        // Sign-in must finish synchronously on the click, otherwise the result intent read next
        // would be empty.
        assertTrue(login.isFinishing());
        return shadowOf(login).getResultIntent();
    }

    /**
     * Unlike collect, this search ignores visibility, so hidden views in the sign-in screen are
     * counted as well.
     */
    private static void find(View view, Class<?> type, List<View> out) {
        if (type.isInstance(view)) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), type, out);
            }
        }
    }

    @Test
    public void firstLaunchFollowsPickedTopicsOnceMinimumReached() {
        FirstLaunchTopicPickerActivity activity = firstRun();
        View page = activity.findViewById(R.id.fragment_container);
        // The title counts down from the minimum of 3, becomes "Following 2 topics" after two
        // picks, and becomes "Great picks!" once the third is picked.
        assertEquals("Topics left to follow: 3", text(page, R.id.generic_fragment_title));

        List<SelectableTopicTagView> topics = topics(page);
        topics.get(0).performClick();
        topics.get(1).performClick();
        assertTrue(topics.get(0).isSelected());
        assertEquals("Following 2 topics", text(page, R.id.generic_fragment_title));
        page.findViewById(R.id.category_next_button).performClick();
        // With 2 of 3 picked, Next only shows a toast for the 3 - 2 = 1 topic still needed and
        // starts nothing.
        assertEquals("Topics left to follow: 1", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        topics.get(2).performClick();
        assertEquals("Great picks!", text(page, R.id.generic_fragment_title));
        page.findViewById(R.id.category_next_button).performClick();
        TestApplication.settle();

        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Section.COVER_STORIES_ID, home.getStringExtra("sid"));
        assertTrue(activity.isFinishing());
        Set<String> followed = followedIds();
        for (int i = 0; i < 3; i++) {
            // Each tag view keeps its TopicInfo as its tag, and that is where the remoteid to
            // follow comes from.
            assertTrue(followed.contains(((TopicInfo) topics.get(i).getTag()).remoteid));
        }
        // Finishing the picker also ends the first launch, so a later start does not show the
        // picker again.
        assertFalse(FlipboardManager.instance.isFirstLaunch());
    }

    @Test
    public void userWhoSignedInOnTheCoverMakesTheAccountBeforeGoingOn() {
        FirstLaunchTopicPickerActivity activity = firstRun();
        // Signing in on the cover does not make the account yet. After three picks, Next starts
        // LoginActivity in create-account mode instead of going home.
        activity.findViewById(R.id.first_launch_cover_swipe_or_sign_in).performClick();
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        signIn(Robolectric.buildActivity(LoginActivity.class, signIn).setup().get());

        View page = activity.findViewById(R.id.fragment_container);
        List<SelectableTopicTagView> topics = topics(page);
        for (int i = 0; i < 3; i++) {
            topics.get(i).performClick();
        }
        page.findViewById(R.id.category_next_button).performClick();
        Intent accountFlow = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), accountFlow.getComponent().getClassName());
        assertTrue(accountFlow.getBooleanExtra(LoginActivity.EXTRA_CREATE_ACCOUNT, false));
        // Only the account flow is started; home waits for that flow's result.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent made = signIn(Robolectric.buildActivity(LoginActivity.class, accountFlow).setup().get());
        // The second sign-in's result is handed back to the picker as RESULT_OK. Only then, after
        // settle, does home start and the picked topics get followed.
        shadowOf(activity).receiveResult(accountFlow, Activity.RESULT_OK, made);
        TestApplication.settle();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(followedIds().contains(((TopicInfo) topics.get(2).getTag()).remoteid));
    }

    @Test
    public void offlineNextSaysSoAndStaysOnThePicker() {
        FirstLaunchTopicPickerActivity activity = firstRun();
        View page = activity.findViewById(R.id.fragment_container);
        List<SelectableTopicTagView> topics = topics(page);
        for (int i = 0; i < 3; i++) {
            topics.get(i).performClick();
        }
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        // The current network info is kept so it can be restored later.
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The connectivity broadcast plus an idle loop lets the app's network listeners see the
        // change before Next is clicked.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        page.findViewById(R.id.category_next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("No network connection.", text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), android.R.id.message));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // After the offline alert, no loading dialog may be left behind, and the picker stays
        // where it was.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(ProgressDialogFragment.LOADING_TAG));

        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        page.findViewById(R.id.category_next_button).performClick();
        TestApplication.settle();
        assertEquals(SectionActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchPicksATopicThatStaysPickedAfterCancel() {
        View page = firstRun().findViewById(R.id.fragment_container);
        TextView searchBar = page.findViewById(R.id.picker_search_bar);
        long t = SystemClock.uptimeMillis();
        // The tap is sent as down and up touch events, which pass through the bar's touch
        // handling; performClick would skip that.
        searchBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        searchBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(View.VISIBLE, page.findViewById(R.id.category_cancel_button).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.category_next_button).getVisibility());

        searchBar.setText("tra");
        // Moves the looper clock 500 ms forward so any delayed search runs; settle then waits for
        // the server's results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestApplication.settle();
        List<SelectableTopicTagView> results = topics(page);
        // "tra" matches exactly one topic, Travel.
        assertEquals(1, results.size());
        assertEquals("Travel", results.get(0).getText().toString());
        results.get(0).performClick();

        // Cancel clears the query, shows Next again and restores the full cloud.
        page.findViewById(R.id.category_cancel_button).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.category_next_button).getVisibility());
        assertEquals("", searchBar.getText().toString());
        List<SelectableTopicTagView> all = topics(page);
        assertTrue(all.size() > 1);
        for (SelectableTopicTagView topic : all) {
            // Uses the topic name as the failure message; only Travel may be selected after
            // cancel.
            assertEquals(topic.getText().toString(), "Travel".contentEquals(topic.getText()), topic.isSelected());
        }
    }

    @Test
    public void inAppPickerFollowsRecommendedTopicsAndCloses() throws InterruptedException {
        // A returning user whose state on the server follows Technology and Science, signed in.
        User user = new User("2001");
        FlipboardManager.instance.registerUser(user);
        user.sync(null);
        // The sync finishes off the main thread, so the loop idles the looper and sleeps 50 ms, at
        // most 100 times (about 5 s). It stops once Science is followed and does not fail on its
        // own.
        for (int i = 0; i < 100 && !followedIds().contains("flipboard/topic%2Fscience"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get());
        ActivityController<FlipboardActivity> controller = Robolectric.buildActivity(FlipboardActivity.class).create();
        FlipboardActivity host = controller.get();
        host.setContentView(R.layout.fragment_container);
        host.getSupportFragmentManager().beginTransaction()
                .add(R.id.fragment_container, TopicPickerFragment.newInstance(true, "home"), "picker").commit();
        controller.start().resume().visible();
        TestApplication.settle();
        View page = host.findViewById(R.id.fragment_container);
        // The in-app picker shows "Follow some topics" with a "Done" button instead of the
        // first-launch countdown.
        assertEquals("Follow some topics", text(page, R.id.generic_fragment_title));
        assertEquals("Done", text(page, R.id.category_next_button));

        // The server recommends Technology, Science, Design and Travel; the user follows the first two.
        List<String> shown = new ArrayList<>();
        SelectableTopicTagView design = null;
        for (SelectableTopicTagView topic : topics(page)) {
            shown.add(topic.getText().toString());
            if ("Design".contentEquals(topic.getText())) {
                design = topic;
            }
        }
        // Four topics are recommended and two are already followed, so 4 - 2 = 2 are shown.
        assertEquals(2, shown.size());
        assertTrue(shown.contains("Travel"));
        design.performClick();
        page.findViewById(R.id.category_next_button).performClick();
        TestApplication.settle();

        assertTrue(followedIds().contains("flipboard/topic%2Fdesign"));
        assertTrue(host.isFinishing());
    }
}

/*
 * Runs the first-run path under Robolectric: a fixed device id, the picker shown with its cover
 * hidden, three topics picked and next pressed. The home section activity is then built from the
 * intent first-run started, and its toasts are counted. A second pass through LaunchActivity
 * stands for a returning user. ShadowToast.reset between the passes keeps each count to its own
 * pass.
 */
package flipboard.gui.section;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.TopicPickerFragmentTest;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.SelectableTopicTagView;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The flip hint toast: a new user who just finished first-run is told on the home section that
 * its pages flip, once; a returning user is not.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipHintTypeTest {

    @Test
    public void newUserArrivingHomeIsToldToFlip() {
        // A device in no cover test group: the topic picker.
        FlipboardManager.instance.udid = "device-1";
        FirstLaunchTopicPickerActivity firstRun = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class,
                new Intent().putExtra("extra_hide_cover", true)).setup().get();
        List<SelectableTopicTagView> topics = TopicPickerFragmentTest.topics(firstRun.getWindow().getDecorView());
        // Picks the first three topics shown.
        for (int i = 0; i < 3; i++) {
            topics.get(i).performClick();
        }
        firstRun.findViewById(R.id.category_next_button).performClick();
        TestApplication.settle();
        // Cleared after first-run settles, so only toasts raised by the home section are counted.
        ShadowToast.reset();

        Intent home = shadowOf(firstRun).getNextStartedActivity();
        Robolectric.buildActivity(SectionActivity.class, home).setup();
        TestApplication.settle();
        assertEquals("Swipe up for more", ShadowToast.getTextOfLatestToast());
        // Exactly one toast, so the hint is not repeated while home loads.
        assertEquals(1, ShadowToast.shownToastCount());

        ShadowToast.reset();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // The launch activity decides where a returning user goes; its next started intent is
        // followed.
        Robolectric.buildActivity(SectionActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        TestApplication.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

package flipboard.gui.section;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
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

    private static void collect(View view, List<SelectableTopicTagView> out) {
        if (view instanceof SelectableTopicTagView && view.getVisibility() == View.VISIBLE) {
            out.add((SelectableTopicTagView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void newUserArrivingHomeIsToldToFlip() {
        // A device in no cover test group: the topic picker.
        FlipboardManager.instance.udid = "device-1";
        FirstLaunchTopicPickerActivity firstRun = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class,
                new Intent().putExtra("extra_hide_cover", true)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        List<SelectableTopicTagView> topics = new ArrayList<>();
        collect(firstRun.findViewById(R.id.picker_topic_cloud), topics);
        for (int i = 0; i < 3; i++) {
            topics.get(i).performClick();
        }
        firstRun.findViewById(R.id.category_next_button).performClick();
        TestApplication.settle();
        ShadowToast.reset();

        Intent home = shadowOf(firstRun).getNextStartedActivity();
        Robolectric.buildActivity(SectionActivity.class, home).setup();
        TestApplication.settle();
        assertEquals("Swipe up for more", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());

        ShadowToast.reset();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Robolectric.buildActivity(SectionActivity.class, shadowOf(launch).getNextStartedActivity()).setup();
        TestApplication.settle();
        assertEquals(0, ShadowToast.shownToastCount());
    }
}

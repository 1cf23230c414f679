package flipboard.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.SectionActivity;
import flipboard.app.TestApplication;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch checks of the first-run screen: a warning whose condition holds (this device offers
 * no OpenGL ES 2, so it is not compatible) shows once the screen has been up a while, and the same
 * warning is then held back for a week; a gift link the app was installed from offers the gift.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchDialogsTest {

    @Before
    public void newProcess() {
        // The checks run once per process; each test starts as a fresh one.
        LaunchDialogs.scheduled = false;
    }

    private static ActivityController<FirstLaunchTopicPickerActivity> firstRun() {
        return Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class,
                new Intent().putExtra("extra_hide_cover", true)).setup();
    }

    private static Object warning(FirstLaunchTopicPickerActivity activity) {
        // 1.5 s on the main looper lets the warning's delay run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        return activity.getSupportFragmentManager().findFragmentByTag("incompatible");
    }

    @Test
    public void compatibilityWarningShowsAtMostOnceAWeek() {
        assertNotNull(warning(firstRun().get()));

        // Simulates a new process. The stored warning times stay, so this start falls inside the
        // week's hold.
        LaunchDialogs.scheduled = false;
        assertNull(warning(firstRun().get()));

        // 8 × 86,400,000 = 691,200,000 ms, one day past the week's hold.
        long eightDaysAgo = System.currentTimeMillis() - 8 * 86400000L;
        SharedPreferences prefs = FlipboardManager.instance.prefs;
        // Both stored times are moved back, so neither one holds the warning.
        prefs.edit().putLong("warned_last", eightDaysAgo).putLong("warned_compat", eightDaysAgo).commit();
        LaunchDialogs.scheduled = false;
        assertNotNull(warning(firstRun().get()));
    }

    @Test
    public void checksWaitForAScreenInFront() {
        ActivityController<FirstLaunchTopicPickerActivity> left = firstRun();
        // A paused screen is not in front, so the checks wait.
        left.pause();
        assertNull(warning(left.get()));

        // The checks were left pending, since scheduled was not reset. They run for the next
        // screen in front.
        assertNotNull(warning(firstRun().get()));
    }

    @Test
    public void giftLinkTheAppWasInstalledFromOffersTheGift() {
        // Another user's gift of a magazine, as the gift picker shares it; the app was installed
        // from that link.
        String link = FlapService.getFlapNetwork().shortenWithIntent("gift_of_flipboard", "flipboard/magazine/100", null,
                "Good Reads", Collections.singletonMap("context.sharer_name", "A Reader")).toBlocking().first().result;
        // Stores the link as the one the app was installed from. The first-run screen reads it at
        // launch.
        FlipboardManager.instance.prefs.edit().putString("key_playstore_flipit_redirect", link).commit();
        FirstLaunchTopicPickerActivity activity = firstRun().get();
        TestApplication.settle();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("A gift for you: Good Reads", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent gift = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), gift.getComponent().getClassName());
        assertEquals("flipboard/magazine/100", gift.getStringExtra("sid"));
        assertNotNull(gift.getStringExtra(GiftOfFlipboardObject.EXTRA_GIFT_OF_FLIPBOARD));
        // Opening the gift ends the first-run screen.
        assertTrue(activity.isFinishing());
    }
}

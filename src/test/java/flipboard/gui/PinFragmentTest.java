/*
 * Exercises the PIN gate. openGate stores a PIN in the app prefs, starts the launcher and builds
 * the login screen it opens. One test enters a wrong PIN, then the right one, and follows the
 * launcher onward. The other backs out of the gate and destroys it, expecting shutdown while the
 * app stays locked. toastText is shared with other tests for reading the latest toast.
 */
package flipboard.gui;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.LoginActivity;
import flipboard.app.R;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PIN gate as the launcher reaches it while a PIN is set: the right PIN goes on to the app,
 * leaving the gate without it shuts the app down.
 */
@RunWith(RobolectricTestRunner.class)
public class PinFragmentTest {

    /** Starts the app with the PIN set and returns the gate the launcher opens. */
    private static ActivityController<LoginActivity> openGate() {
        // commit writes synchronously, so the launcher built next already sees the PIN.
        FlipboardManager.instance.prefs.edit().putString("pin", "4321").commit();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        Intent gate = shadowOf(launch).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, gate).setup();
    }

    @Test
    public void rightPinGoesOnToTheApp() {
        LoginActivity gate = openGate().get();
        TextView input = gate.findViewById(R.id.pin_input);

        input.setText("1111");
        gate.findViewById(R.id.pin_submit).performClick();
        // A wrong PIN shows a toast and leaves the gate open, with no activity started.
        assertEquals("That's not valid", toastText());
        assertFalse(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());

        // Draining the main looper lets anything the failed attempt posted run before the second
        // try.
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("4321");
        gate.findViewById(R.id.pin_submit).performClick();
        // The right PIN finishes the gate and starts the launcher again without shutting the app
        // down.
        assertTrue(gate.isFinishing());
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(FlipboardManager.instance.isShuttingDown());

        // Unlocked now, the launcher goes on past the gate.
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, next).setup().get();
        // Once unlocked, the launcher sends the new user on to the topic picker.
        assertEquals(FirstLaunchTopicPickerActivity.class.getName(),
                shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leavingWithoutPinShutsDown() {
        ActivityController<LoginActivity> gate = openGate();
        // Back is followed by a full teardown. Shutdown is checked only after destroy, and the app
        // must still be locked.
        gate.get().onBackPressed();
        gate.pause().stop().destroy();

        assertTrue(FlipboardManager.instance.isShuttingDown());
        assertTrue(FlipboardManager.instance.isLocked());
    }

    public static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        // If the toast's view is a TextView, its text is read from that view. Otherwise the
        // shadow's recorded toast text is used.
        return toast.getView() instanceof TextView ? ((TextView) toast.getView()).getText().toString()
                : ShadowToast.getTextOfLatestToast();
    }
}

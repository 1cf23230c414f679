/*
 * Robolectric tests that start the launcher activity and check where it sends the app, plus one
 * check of the app-state observer. Each launch checks that the launcher finished itself and
 * returns the next intent it started. The first test changes shared state in order: no user, then
 * a registered user, then a stored PIN. Each route it asserts depends on the state left by the
 * steps before it. The other tests reach the home section as returning user 1001 through
 * SectionActivityTest.startHome.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.abtest.ExperimentFlags;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.AppStateHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launcher routes by the app's state and closes: a first launch to first-run, a returning user
 * to the home section, a set PIN to the PIN screen first.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Setup runs create, start and resume, so any routing done in those callbacks has happened by
     * now; the launcher must close itself, and the result is the intent it passed to
     * startActivity.
     */
    private static Intent launch() {
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        assertTrue(launch.isFinishing());
        return shadowOf(launch).getNextStartedActivity();
    }

    @Test
    public void routesFirstLaunchReturningUserAndPin() {
        assertEquals(FirstLaunchTopicPickerActivity.class.getName(), launch().getComponent().getClassName());

        // From here on a user is registered on the shared manager, so the same launch routes to
        // the section screen with the cover stories id in the "sid" extra.
        FlipboardManager.instance.registerUser(new User("1001"));
        Intent home = launch();
        assertEquals(SectionActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Section.COVER_STORIES_ID, home.getStringExtra("sid"));

        // commit writes synchronously, so the next launch already sees the PIN; with the user
        // still registered, the PIN screen wins over home.
        FlipboardManager.instance.prefs.edit().putString("pin", "4321").commit();
        Intent gate = launch();
        assertEquals(LoginActivity.class.getName(), gate.getComponent().getClassName());
        assertTrue(gate.getBooleanExtra("extra_pin", false));
    }

    @Test
    public void startRefreshesReturningUserFromServer() {
        // Cleared first so that the true asserted at the end can only come from starting home.
        ExperimentFlags.experiment78Enabled = false;
        SectionActivityTest.startHome();
        User user = FlipboardManager.instance.user;
        // The user was registered with only an id, so these sections, the magazine and the flag
        // must have been filled in while home started.
        assertFalse(user.hasNoFlipboardAccount());
        assertNotNull(user.getSection("flipboard/topic%2Ftechnology"));
        assertNotNull(user.getSection("flipboard/topic%2Fscience"));
        assertNotNull(user.getMagazineByRemoteId("auth/flipboard/magazine/600"));
        assertTrue(ExperimentFlags.experiment78Enabled);
    }

    @Test
    public void theAppGoesToTheBackgroundWhenItsLastScreenStops() {
        ActivityController<SectionActivity> home = SectionActivityTest.startHome();
        List<Activity> backgrounded = new ArrayList<>();
        // The observer records each activity passed with a state message.
        AppStateHelper.getInstance().addObserver((helper, message, activity) -> backgrounded.add(activity));
        // another screen covers the home section
        ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
        // Home stops while About is still started, so no event is expected yet.
        home.pause().stop();
        assertTrue(backgrounded.isEmpty());
        // Stopping About leaves no started screen, so exactly one event arrives, carrying About.
        about.pause().stop();
        assertEquals(Arrays.asList(about.get()), backgrounded);
    }
}

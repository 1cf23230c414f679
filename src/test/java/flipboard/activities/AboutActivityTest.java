/*
 * Drives the about screen under Robolectric: it checks the version, build and udid texts, follows
 * the link taps through to the reader, opens the screen from the home section menu, measures text
 * size on a dense screen, and replays a hidden touch gesture. Link taps are checked by taking the
 * next started intent, starting DetailActivity from it, and reading the URL its web view loaded,
 * so the whole path from tap to page is covered.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.item.WebDetailView;
import flipboard.service.FlipboardManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The about screen: what it shows and where its links go.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * Views are found by their visible text rather than by id and the first match is clicked, so
     * an absent string fails with an index error on the empty list.
     */
    private static void tap(AboutActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** The url of the page the reader opened shows. */
    private static String openedUrl(AboutActivity activity) {
        // getNextStartedActivity removes the intent it returns, so each call sees only the latest
        // tap and a second call for the same tap gets null.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), next.getComponent().getClassName());
        // Starting the reader from the intent and checking it is not finishing shows the intent
        // carries what the reader needs to open a page.
        DetailActivity reader = Robolectric.buildActivity(DetailActivity.class, next).setup().get();
        assertFalse(reader.isFinishing());
        WebDetailView page = DetailActivityTest.find(reader.findViewById(android.R.id.content), WebDetailView.class);
        // The web view's last loaded URL is the page the reader actually loaded, not only what the
        // intent asked for.
        return shadowOf(page.webView).getLastLoadedUrl();
    }

    @Test
    public void showsVersionBuildAndIdsAndOpensItsLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        FlipboardManager manager = FlipboardManager.instance;

        assertEquals(activity.getString(R.string.flipboard_app_title) + " " + manager.getVersion(), activity.flipboardVersion.getText().toString());
        // startsWith leaves room for whatever the text adds after the build type.
        assertTrue(activity.buildDate.getText().toString().startsWith(
                FlipboardApplication.instance.buildDate + ", " + FlipboardApplication.getBuildNumber() + ", release"));
        assertEquals(manager.udid, activity.udid.getText().toString());
        assertEquals(activity.getString(R.string.about_copyright_flipboard), activity.flipboardCopyright.getText().toString());

        tap(activity, R.string.about_terms_of_use);
        assertEquals(manager.getConfigSetting().TermsOfUseURLString, openedUrl(activity));
        tap(activity, R.string.about_privacy_policy);
        assertEquals(manager.getConfigSetting().PrivacyPolicyURLString, openedUrl(activity));
        // The logo has no text to search for, so it is clicked by id.
        activity.findViewById(R.id.about_flipboard_logo).performClick();
        assertEquals(manager.getConfigSetting().AccountHelpURLString, openedUrl(activity));
        tap(activity, R.string.about_licenses);
        // The licences dialog is shown as a fragment whose transaction commits later, so the main
        // looper runs before the fragment is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog licences = (ConfirmDialog) activity.getSupportFragmentManager().findFragmentByTag("licenses");
        assertNotNull(licences);
        assertTrue(licences.message.toString().contains("Apache License 2.0"));
    }

    @Test
    public void theSectionMenuOpensAbout() {
        SectionActivity home = SectionActivityTest.startHome().get();
        // The About entry is reached through the home screen's section menu, and the intent it
        // starts is then used to build the about screen.
        SectionActivityTest.choose(home, "About");
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
        assertEquals(FlipboardManager.instance.udid, about.udid.getText().toString());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void textSizesHoldOnADenseScreen() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version line is 18sp: 36 pixels at twice the base density.
        assertEquals(36f, activity.flipboardVersion.getTextSize(), 0.5f);
    }

    /**
     * Sends one down and one up event 100 milliseconds apart with no moves between, so the
     * activity sees a straight stroke from the first point to the second.
     */
    private static void stroke(AboutActivity activity, float x0, float y0, float x1, float y1) {
        long now = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y0, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void hiddenGestureOpensTheAboutLink() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // a drag down then one swipe right is not enough, and resets the count
        stroke(activity, 100, 100, 100, 600);
        stroke(activity, 100, 300, 300, 300);
        // The third stroke moves only 20 pixels down, which is not a swipe right, so the sequence
        // breaks and nothing opens.
        stroke(activity, 100, 300, 100, 320);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A 500-pixel drag down followed by two 200-pixel swipes right in a row completes the
        // gesture and opens the about link in the reader.
        stroke(activity, 100, 100, 100, 600);
        stroke(activity, 100, 300, 300, 300);
        stroke(activity, 100, 300, 300, 300);
        assertEquals("http://shortlink.example/about-android", openedUrl(activity));
    }
}

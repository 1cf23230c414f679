/*
 * Drives the compose screen in Robolectric against the app's stub server. The first test creates a
 * magazine through CreateMagazineTask and refreshes the user so the magazine shows in
 * getAllMagazines. It then opens the screen on that magazine's remote id, sends text, and fetches
 * the section again to find the post among its items. The second test checks the back-press
 * confirmation, and that sending into a section that is not one of the user's magazines keeps the
 * screen open. TestApplication.settle runs between steps so queued network work has finished
 * before each assertion reads its result.
 */
package flipboard.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.CreateMagazineTask;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The compose screen as a magazine's menu opens it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class ComposeActivityTest {

    /**
     * Builds the activity with only the section id extra and runs it through setup, so the compose
     * fragment and its text box exist before the caller touches them.
     */
    private static ComposeActivity open(String sectionId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ComposeActivity.class)
                .putExtra("extra_section_id", sectionId);
        return Robolectric.buildActivity(ComposeActivity.class, intent).setup().get();
    }

    /**
     * Finds the send control by its visible label across the whole window, not by id, and takes
     * the first match. If no view carries the send label, get(0) throws IndexOutOfBoundsException,
     * so a renamed label fails here.
     */
    static Button sendButton(ComposeActivity activity) {
        ArrayList<android.view.View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(R.string.send_button), android.view.View.FIND_VIEWS_WITH_TEXT);
        return (Button) found.get(0);
    }

    @Test
    public void sendsAPostIntoTheUsersMagazine() {
        User user = FlipboardManager.instance.user;
        // The uid is set before the task is built and before the magazine list is fetched, so both
        // act for the same user.
        user.setUid("2201");
        // The nanoTime suffix makes the title unique to this run, so the lookup below can't match
        // a magazine made earlier with the same words.
        final String title = "Compose desk " + System.nanoTime();
        // Both callbacks do nothing; the test checks the result instead by reading the user's
        // magazines after settling.
        new CreateMagazineTask(FlipboardManager.instance, user).createMagazine(title, "public", null, new FlapCallback() {
            @Override
            public void notifySuccess(Object data) {
            }

            @Override
            public void notifyFailure(String message) {
            }
        });
        TestApplication.settle();
        // The user info is fetched again only after the create call has settled; the test relies
        // on that fetch to list the new magazine.
        user.fetchUserInfo(null);
        TestApplication.settle();
        Magazine magazine = null;
        // If several magazines shared the title, the last would win; the unique title keeps the
        // match to one.
        for (Magazine m : user.getAllMagazines()) {
            if (title.equals(m.title)) {
                magazine = m;
            }
        }
        assertNotNull(magazine);

        ComposeActivity activity = open(magazine.remoteid);
        String text = "Notes from the desk " + System.nanoTime();
        activity.composeFragment.text.setText(text);
        sendButton(activity).performClick();
        TestApplication.settle();

        // A successful send both finishes the screen and hands RESULT_OK back to the caller.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Fetching the section again and settling reads the items back from the server, so the
        // check does not rest on anything the compose screen holds.
        Section section = user.getOrCreateSection(magazine.remoteid);
        section.fetch(true, null, null);
        TestApplication.settle();
        boolean posted = false;
        for (FeedItem item : section.items) {
            // The OR keeps posted true once any item's title equals the sent text, so the post is
            // found whatever its position.
            posted |= text.equals(item.title);
        }
        assertTrue(posted);
    }

    @Test
    public void confirmsBeforeLosingUnsentText() {
        // This id names no magazine of the user, which the sending check at the end relies on.
        ComposeActivity activity = open("flipboard/magazine/none");
        activity.composeFragment.text.setText("half a thought");
        // Back with unsent text does not finish the screen. It shows a dialog kept in a fragment
        // tagged data_loss, and idling the main looper lets that dialog appear.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("data_loss"));
        // The negative button keeps the screen and its text. The second back press is then
        // confirmed with the positive button, and only that finishes the screen.
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // an empty box closes at once, and sending into no magazine of the user keeps the screen
        ComposeActivity empty = open("flipboard/magazine/none");
        empty.composeFragment.text.setText("into nowhere");
        sendButton(empty).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The open state is checked after idling, so a failure handled on the main looper has
        // already run.
        assertFalse(empty.isFinishing());
        // Clearing the box is what lets the next back press finish without a dialog. No idle is
        // needed, because the finish is asserted straight after onBackPressed.
        empty.composeFragment.text.setText("");
        empty.onBackPressed();
        assertTrue(empty.isFinishing());
    }
}

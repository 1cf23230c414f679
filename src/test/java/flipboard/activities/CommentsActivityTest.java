/*
 * Exercises the comments screen against the stub server held by TestApplication: posting a comment
 * with a mention and removing it, flagging and blocking other people's comments, asking a
 * signed-out user for an account, and hiding the input on a tablet. Each test goes through open,
 * which signs a user in, fetches a section and builds the activity for one item; row lays out the
 * comment list to find a comment on screen, and kept looks the comment up in what the server
 * stored. TestApplication.settle follows actions that reach the server so the checks see their
 * results.
 */
package flipboard.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.service.UserTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The comments screen as a feed item's comment button opens it, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CommentsActivityTest {

    /**
     * Signs a user in as the app does with a uid, and opens the comments of the section's item.
     */
    private static CommentsActivity open(String uid, String sectionId, int index) {
        User user = FlipboardManager.instance.user;
        // A null uid leaves the user signed out, which the account-prompt and tablet tests rely
        // on.
        if (uid != null) {
            UserTest.signIn(uid);
        }
        Section section = user.getOrCreateSection(sectionId);
        // The fetch is followed by settle so the section's items hold the server's items before
        // one is picked by index; an index past them throws.
        section.fetch(true, null, null);
        TestApplication.settle();
        FeedItem item = section.items.get(index);
        // The intent is built by CommentsActivity.createIntent, the same way the screen is opened
        // from an item.
        Intent intent = CommentsActivity.createIntent(RuntimeEnvironment.getApplication(), section, item, "layout_item");
        CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
        // A second settle lets the comments the screen requests on start arrive before the test
        // reads its rows.
        TestApplication.settle();
        return activity;
    }

    private static View row(CommentsActivity activity, String text) {
        View list = activity.commentsView.getList();
        // The list is measured and laid out by hand at 480 by 4000 pixels so its adapter creates
        // child rows; without a layout getChildCount would stay zero, and the tall height lets
        // rows further down be laid out too.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        android.view.ViewGroup group = (android.view.ViewGroup) list;
        for (int i = 0; i < group.getChildCount(); i++) {
            TextView body = group.getChildAt(i).findViewById(R.id.comment_body);
            if (body != null && text.equals(body.getText().toString())) {
                return group.getChildAt(i);
            }
        }
        // null means no row shows that text, which the tests use to show a comment was removed or
        // hidden.
        return null;
    }

    private static ObjectNode kept(String itemId, String text) {
        // getOrDefault with an empty list covers an item the server holds no comments for, giving
        // null rather than an exception.
        for (ObjectNode comment : TestApplication.server.comments.getOrDefault(itemId, List.of())) {
            if (text.equals(comment.path("text").asText())) {
                return comment;
            }
        }
        return null;
    }

    @Test
    public void postsACommentWithAMentionAndRemovesIt() {
        CommentsActivity activity = open("2101", "flipboard/topic%2Ftechnology", 0);
        // The nano time makes the text unique, so a comment left on the same item by another test
        // is not found by mistake.
        String text = "Worth a read, @techwriter " + System.nanoTime();
        activity.input.setText(text);
        // The test expects the post button to show once the input holds text.
        assertEquals(View.VISIBLE, activity.fab.getVisibility());
        activity.fab.performClick();
        TestApplication.settle();

        ObjectNode comment = kept("topic-technology-0", text);
        assertNotNull(comment);
        // The stored comment carries the poster's uid and a section link for the mentioned
        // username, without the @ sign.
        assertEquals("2101", comment.path("userid").asText());
        assertEquals("techwriter", comment.path("sectionLinks").path(0).path("username").asText());
        View row = row(activity, text);
        assertNotNull(row);

        // Clicking one's own row opens an options dialog whose first item removes the comment;
        // that choice then asks for confirmation, accepted with the positive button.
        row.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.action_sheet_remove_comment), options.getListView().getAdapter().getItem(0));
        shadowOf(options).clickOnItem(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();

        // Removal is checked both in the server's store and on screen.
        assertNull(kept("topic-technology-0", text));
        assertNull(row(activity, text));
    }

    /**
     * Opens a row's options dialog and picks the item at the given index, running the main looper
     * after each step so the dialogs show; the options dialog is returned for inspection, and any
     * dialog the choice opened is then the latest one.
     */
    private static AlertDialog chooseOption(View row, int index) {
        row.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(options).clickOnItem(index);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return options;
    }

    @Test
    public void flagsAndBlocksOtherPeoplesComments() {
        CommentsActivity activity = open("2102", "flipboard/topic%2Fscience", 1);
        View loud = row(activity, "Someone should check these numbers.");
        // The second row is checked now so that its absence after flagging is caused by the flag.
        assertNotNull(row(activity, "And the chart is upside down."));

        // another's comment offers block, flag and copy; flagging mutes its author
        AlertDialog options = chooseOption(loud, 1);
        // Index 1 of another person's comment options is the flag item, which opens a confirmation
        // accepted just below.
        assertEquals(activity.getString(R.string.flag_inappropriate), options.getListView().getAdapter().getItem(1));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApplication.settle();
        boolean flagged = false;
        // Reading under the list's own lock keeps the loop from running while the list is changed
        // elsewhere.
        synchronized (TestApplication.server.flags) {
            for (JsonNode flag : TestApplication.server.flags) {
                // A flag counts only if the comment id, the flagging user and the report type all
                // match; the |= keeps any earlier match.
                flagged |= "c1".equals(flag.path("commentid").asText()) && "2102".equals(flag.path("userid").asText())
                        && "reportComment".equals(flag.path("type").asText());
            }
        }
        assertTrue(flagged);
        assertNull(row(activity, "Someone should check these numbers."));
        assertNull(row(activity, "And the chart is upside down."));
        // isItemMuted is asked about a minimal item carrying only the service and the author's
        // username.
        assertTrue(FlipboardManager.instance.user.isItemMuted(authorItem("loudcommenter"), null));

        // Index 0 of another person's options blocks the author; the block is recorded in the
        // server's copy of user 2102 under id 5300.
        chooseOption(row(activity, "Thanks, a good read."), 0);
        TestApplication.settle();
        assertTrue(TestApplication.server.user("2102").blocks.contains("5300"));
    }

    private static FeedItem authorItem(String username) {
        FeedItem item = new FeedItem();
        item.service = "flipboard";
        item.authorUsername = username;
        return item;
    }

    @Test
    public void asksForAnAccountBeforePosting() {
        // With no uid the user stays signed out, so posting must stop at the create-account prompt
        // and the server keeps nothing.
        CommentsActivity activity = open(null, "flipboard/topic%2Ftechnology", 2);
        String text = "No account yet " + System.nanoTime();
        activity.input.setText(text);
        activity.fab.performClick();
        // The looper runs first so the prompt fragment is committed, then settle lets any server
        // call finish before checking nothing was stored.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TestApplication.settle();
        assertNull(kept("topic-technology-2", text));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("create_account"));
    }

    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = "flipboard.gui.section")
    public void aTabletKeepsTheInputAwayFromAnItemThatTakesNoReplies() {
        CommentsActivity activity = open(null, "flipboard/topic%2Fdesign", 0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The test expects item 0 of the design section to take no replies; the input container
        // must then be GONE, not only invisible.
        assertEquals(View.GONE, activity.inputContainer.getVisibility());
    }
}

/*
 * Sends ACTION_SSTREAM_SYNC broadcasts carrying ids, a token or categories, and checks how the app
 * updates the shared user, the manager's ids and the "uid-prefs" preferences. broadcast sets the
 * action and calls settle, so the receiver's background work ends before the assertions. The cases
 * are signing in with categories, answering a second uid with the app's own ids, and trading an
 * oauth token for ids.
 */
package flipboard.sstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.app.TestApplication;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.util.FlipboardUtil;

/**
 * Sends the news-stream app's broadcast to the app, with the extras that app sends.
 */
@RunWith(RobolectricTestRunner.class)
public class SstreamBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void broadcast(Intent intent) {
        // setAction returns the same intent, so the caller's extras are sent with the action set.
        app.sendBroadcast(intent.setAction(FlipboardUtil.ACTION_SSTREAM_SYNC));
        TestApplication.settle();
    }

    private static Intent signedIn(String uid, String tuuid) {
        return new Intent().putExtra("uid", uid).putExtra("tuuid", tuuid);
    }

    @Test
    public void signsInTheUserAndFollowsItsCategories() {
        // The categories come in mixed case, "Technology" and "SCIENCE", and are followed as
        // lowercase topic ids.
        broadcast(signedIn("3001", "tuuid-3001").putExtra("logged_in_to_service", "flipboard")
                .putExtra("sync_categories", true)
                .putStringArrayListExtra("news_stream_categories", new ArrayList<>(Arrays.asList("Technology", "SCIENCE"))));

        User user = FlipboardManager.instance.user;
        assertEquals("3001", user.uid);
        assertEquals("tuuid-3001", FlipboardManager.instance.tuuid);
        // The ids are also stored in "uid-prefs".
        SharedPreferences prefs = app.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
        assertEquals("3001", prefs.getString("uid", null));
        assertEquals("tuuid-3001", prefs.getString("tuuid", null));
        assertFalse(user.hasNoFlipboardAccount());
        // The two categories chosen, the first-launch defaults, and the service signed in to.
        assertNotNull(user.getSection("flipboard/topic%2Ftechnology"));
        assertNotNull(user.getSection("flipboard/topic%2Fscience"));
        assertNotNull(user.getSection("flipboard/topic%2Fnews"));
        assertNotNull(user.getSection("flipboard"));
        // Sports was not in the categories sent, so it stays unfollowed.
        assertEquals(null, user.getSection("flipboard/topic%2Fsports"));
    }

    @Test
    public void anotherUidIsAnsweredWithTheAppsOwn() {
        broadcast(signedIn("3002", "tuuid-3002"));
        // Clearing the recorded broadcasts leaves only those sent while handling the second uid.
        shadowOf(app).clearBroadcastIntents();

        broadcast(signedIn("3003", "tuuid-3003"));

        // The app keeps its first uid, and its last broadcast answers with that uid and its tuuid.
        assertEquals("3002", FlipboardManager.instance.user.uid);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent answer = sent.get(sent.size() - 1);
        assertEquals(FlipboardUtil.ACTION_SSTREAM_SYNC, answer.getAction());
        assertEquals("3002", answer.getStringExtra("uid"));
        assertEquals("tuuid-3002", answer.getStringExtra("tuuid"));
    }

    @Test
    public void tokenIsExchangedForTheUsersIds() {
        // Only a token is sent; the checks below show the user now has a valid uid and the ids
        // were stored.
        broadcast(new Intent().putExtra("oauth_token", "token-of-news-stream"));

        User user = FlipboardManager.instance.user;
        assertTrue(user.hasValidUid());
        SharedPreferences prefs = app.getSharedPreferences("uid-prefs", Context.MODE_PRIVATE);
        assertEquals(user.uid, prefs.getString("uid", null));
        assertEquals(FlipboardManager.instance.udid, prefs.getString("udid", null));
        // A tuuid was set as well.
        assertNotEquals(null, FlipboardManager.instance.tuuid);
    }
}

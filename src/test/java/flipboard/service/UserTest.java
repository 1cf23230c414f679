/*
 * Drives the single User held by FlipboardManager against the test app's stub server. signIn sets
 * a uid, fetches the user's info and waits in TestApplication.settle. The tests then follow, move,
 * unfollow and mute, or post state as another device would, and read back what the server kept
 * through serverState. Assertions rely on settle having run the queued background work, and on the
 * main looper being idled forward for steps that run after a delay. A new User built with the same
 * uid shows what was kept locally for the next start.
 */
package flipboard.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import flipboard.app.TestApplication;
import flipboard.model.FeedItem;

/**
 * Signs a user in with a uid and changes the user's state as the screens do, against the stub
 * server, which keeps the state it is sent.
 */
@RunWith(RobolectricTestRunner.class)
public class UserTest {
    /**
     * Remote ids of topic sections, with the slash percent-encoded. For the uids used here, the
     * state fetched at sign-in lists COVER first.
     */
    private static final String TECHNOLOGY = "flipboard/topic%2Ftechnology";
    private static final String SCIENCE = "flipboard/topic%2Fscience";
    private static final String SPORTS = "flipboard/topic%2Fsports";
    private static final String COVER = "auth/flipboard/coverstories";

    /**
     * Changes the manager's shared User rather than making a new one, so every test that signs in
     * works on that one instance. settle waits for the fetch, so the sections and revision are
     * filled when this returns.
     */
    public static User signIn(String uid) {
        User user = FlipboardManager.instance.user;
        user.setUid(uid);
        user.fetchUserInfo(null);
        TestApplication.settle();
        return user;
    }

    /**
     * Keeps the order of user.sections, so the list assertions check order as well as membership.
     */
    private static List<String> sections(User user) {
        List<String> ids = new ArrayList<>();
        for (Section section : user.sections) {
            ids.add(section.descriptor.remoteid);
        }
        return ids;
    }

    /**
     * The state the server keeps for the uid.
     */
    private static JsonNode serverState(String uid) throws Exception {
        // Asks the stub server directly over HTTP, not through User, and returns the reply's state
        // node. Jackson's path gives a missing node rather than null when a key is absent, so a
        // missing state makes the later asserts fail instead of throwing.
        URL url = new URL(TestApplication.server.baseUrl() + "v1/flipboard/userState/" + uid + "?revision=-1");
        return new ObjectMapper().readTree(url.openStream()).path("state");
    }

    /**
     * Only the user id, the author names and the source domain are set, so each muted-or-not
     * assertion turns on those fields alone.
     */
    private static FeedItem item(String userid, String author, String domain) {
        FeedItem item = new FeedItem();
        item.service = "flipboard";
        item.userid = userid;
        item.authorUsername = author;
        item.authorDisplayName = author;
        item.sourceDomain = domain;
        return item;
    }

    @Test
    public void changesArePushedToTheServerAndKeptInTheDatabase() throws Exception {
        User user = signIn("2601");
        assertEquals(Arrays.asList(COVER, TECHNOLOGY, SCIENCE), sections(user));
        assertEquals(1, user.getRevision());

        // Following appends Sports at index 3, giving [COVER, TECHNOLOGY, SCIENCE, SPORTS]. Moving
        // 3 to 1 gives [COVER, SPORTS, TECHNOLOGY, SCIENCE], and the unfollow then leaves the list
        // asserted below.
        user.followSection(new Section(SPORTS, "Sports", "flipboard", null, false), true, true, "topic_picker");
        user.moveSection(3, 1, false);
        TestApplication.settle();
        user.unfollowSection(user.getSection(SCIENCE), "section");
        FeedItem byMuted = item("5000", "deskeditor", "other.example");
        user.muteAuthor(byMuted, null);
        // The domain mute goes through pushState with a request object, while the author mute has
        // its own method.
        user.pushState(new MuteDomainRequest(user, "news.example"));
        assertEquals(Arrays.asList(COVER, SPORTS, TECHNOLOGY), sections(user));
        assertTrue(user.isItemMuted(byMuted, TECHNOLOGY));
        // The domain mute catches any author from news.example, while the same author on
        // other.example is not muted.
        assertTrue(user.isItemMuted(item("5001", "other", "news.example"), TECHNOLOGY));
        assertFalse(user.isItemMuted(item("5001", "other", "other.example"), TECHNOLOGY));

        // The changes go up together a few seconds later; the order reaches the database a
        // second after each move.
        Thread.sleep(6000);
        TestApplication.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        JsonNode state = serverState("2601");
        // Every change arrives in one push, so the server's revision moves from 1 to just 2, and
        // the user takes that new revision.
        assertEquals(2, state.path("revision").asInt());
        assertEquals(2, user.getRevision());
        JsonNode toc = state.path("data").path("tocSections");
        // The server's tocSections holds 2 entries while the user shows 3 sections, because COVER
        // is not in the pushed list.
        assertEquals(2, toc.size());
        assertEquals(SPORTS, toc.get(0).path("remoteid").asText());
        assertEquals(TECHNOLOGY, toc.get(1).path("remoteid").asText());
        assertEquals("deskeditor", state.path("data").path("mutedAuthors").get(0).path("authorUsername").asText());
        assertEquals("news.example", state.path("data").path("mutedSourceDomains").get(0).asText());

        // The next start loads the same user from the database.
        User loaded = new User("2601");
        assertEquals(Arrays.asList(COVER, SPORTS, TECHNOLOGY), sections(loaded));
        assertEquals(2, loaded.getRevision());
        // Checked in SPORTS rather than TECHNOLOGY: the author mute is not tied to the section it
        // was made in.
        assertTrue(loaded.isItemMuted(byMuted, SPORTS));
    }

    /**
     * Posts to the server as another device of the user does; returns the reply.
     */
    public static JsonNode post(String call, String contentType, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST with the body, written as UTF-8.
        // getInputStream throws if the server replies with an error status, so a rejected call
        // fails the test right here.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApplication.server.baseUrl() + "v1/" + call).openConnection();
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new ObjectMapper().readTree(connection.getInputStream());
    }

    @Test
    public void pullsWhatAnotherDeviceLeftOnTheServer() throws Exception {
        User user = signIn("2602");
        assertEquals(Arrays.asList(COVER), sections(user));

        // Posting the state straight to the server raises its revision without the user knowing.
        // The reply's revision is kept to check that sync takes it.
        int revision = post("flipboard/putState/2602", "application/json", "{\"state\":{\"data\":{\"tocSections\":["
                + "{\"remoteid\":\"" + SCIENCE + "\",\"title\":\"Science\",\"service\":\"flipboard\"},"
                + "{\"remoteid\":\"" + SPORTS + "\",\"title\":\"Sports\",\"service\":\"flipboard\"}],"
                + "\"mutedSourceDomains\":[\"news.example\"]}}}").path("revision").asInt();
        post("curator/createMagazine/2602", "application/x-www-form-urlencoded", "title=Mine");
        // The three calls each queue their work, and one settle waits for all of them.
        user.sync(null);
        user.fetchMagazines();
        user.refreshUnreadCount();
        TestApplication.settle();

        // Cover stays first, followed by the server's sections in the order they were posted.
        assertEquals(Arrays.asList(COVER, SCIENCE, SPORTS), sections(user));
        assertEquals(revision, user.getRevision());
        assertTrue(user.isItemMuted(item("5001", "other", "news.example"), SCIENCE));
        assertEquals("Mine", user.getMagazines().get(0).title);
        // Compared with the server's own count rather than a fixed number.
        assertEquals(notifications(), user.unreadCount);
        // The magazines are kept for the next start too.
        User loaded = new User("2602");
        // settle is needed before reading the loaded user's magazines.
        TestApplication.settle();
        assertEquals("Mine", loaded.getMagazines().get(0).title);
    }

    /**
     * A user whose server state holds Science and Sports, synced down.
     */
    private static User withTwoSections(String uid) throws Exception {
        // Signs in, overwrites the server state with Science then Sports, and syncs down. The
        // assert checks that precondition for the tests that build on it.
        User user = signIn(uid);
        post("flipboard/putState/" + uid, "application/json", "{\"state\":{\"data\":{\"tocSections\":["
                + "{\"remoteid\":\"" + SCIENCE + "\",\"title\":\"Science\",\"service\":\"flipboard\"},"
                + "{\"remoteid\":\"" + SPORTS + "\",\"title\":\"Sports\",\"service\":\"flipboard\"}]}}}");
        user.sync(null);
        TestApplication.settle();
        assertEquals(Arrays.asList(COVER, SCIENCE, SPORTS), sections(user));
        return user;
    }

    /**
     * null stands for no active network. The broadcast lets connectivity receivers notice the
     * change, and idling the main looper delivers it before this returns.
     */
    private static void setNetwork(NetworkInfo info) {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aChangeMadeOfflineIsSentAfterARestart() throws Exception {
        User user = withTwoSections("2604");
        // Kept so the same network can be restored after the offline step.
        NetworkInfo network = ((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        // With no network, moving 1 to 2 turns [COVER, SCIENCE, SPORTS] into [COVER, SPORTS,
        // SCIENCE], locally only.
        user.moveSection(1, 2, false);
        TestApplication.settle();
        // Advances the looper clock so the delayed local write runs while the network is still
        // off.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        setNetwork(network);

        // The new User plays the restart. scheduleSync(0) asks for an upload with no delay, and
        // the server's order shows the offline move reached it.
        User loaded = new User("2604");
        loaded.scheduleSync(0);
        TestApplication.settle();
        JsonNode toc = serverState("2604").path("data").path("tocSections");
        assertEquals(SPORTS, toc.get(0).path("remoteid").asText());
        assertEquals(SCIENCE, toc.get(1).path("remoteid").asText());
    }

    @Test
    public void aSignedOutUsersChangeIsSentOnce() throws Exception {
        User user = signIn("2605");
        user.followSection(new Section(SPORTS, "Sports", "flipboard", null, false), true, true, "topic_picker");
        // Registering a user with uid "0" stands for signing out. settle lets the pending follow
        // go up first, and a revision of 1 on the server records that one push.
        FlipboardManager.instance.registerUser(new User("0"));
        TestApplication.settle();
        assertEquals(1, serverState("2605").path("revision").asInt());

        // The next sign-in, or the upload planned before the sign-out, sends nothing more.
        new User("2605").scheduleSync(0);
        TestApplication.settle();
        assertEquals(1, serverState("2605").path("revision").asInt());
    }

    /**
     * The unread notifications the server counts for the user.
     */
    private static int notifications() throws Exception {
        // Reads the count from the first entry of the reply's results array.
        URL url = new URL(TestApplication.server.baseUrl() + "v1/social/unreadCount/0?service=flipboard");
        return new ObjectMapper().readTree(url.openStream()).path("results").get(0).path("unreadCount").asInt();
    }
}

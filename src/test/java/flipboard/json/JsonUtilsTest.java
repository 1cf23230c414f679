/*
 * Round-trips model objects through JsonUtils.toJson and fromString and checks what survives. That
 * covers feed item fields, nested images, referred items and section links, user state with
 * revision, sections, muted authors, domains and push settings, unknown keys, and typed map
 * values. Client-side state, namely observers and the flint ad, must be absent from the JSON and
 * null after reading. TocSection's _private field is written under the key "private".
 */
package flipboard.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.Ad;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Image;
import flipboard.model.TocSection;
import flipboard.model.UserState;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {
    @Test
    public void feedItemRoundTripKeepsDataAndDropsClientState() {
        // The "post" type given here is what makes isPost true after reading.
        FeedItem item = new FeedItem("post");
        item.id = "item-1";
        item.title = "A title";
        item.dateCreated = 1234567890L;
        item.canShareLink = true;
        item.image = new Image();
        item.image.largeURL = "http://img/large.jpg";
        item.image.original_width = 800;
        item.refersTo = new FeedItem("status");
        item.refersTo.id = "item-2";
        FeedSectionLink link = new FeedSectionLink();
        link.type = "author";
        link.remoteid = "user/1";
        item.sectionLinks = new ArrayList<>(List.of(link));
        item.flintAd = new Ad();
        // The ad points back at its item, so the two form a reference cycle. The assertions below
        // check that flintAd is not written at all.
        item.flintAd.item = item;
        // An observer that does nothing; it must not be written into the JSON.
        item.addObserver((source, message, arg) -> { });

        String json = JsonUtils.toJson(item);
        FeedItem read = JsonUtils.fromString(json, FeedItem.class);

        assertFalse(json, json.contains("observers") || json.contains("flintAd"));
        assertEquals("item-1", read.id);
        assertTrue(read.isPost());
        assertEquals("A title", read.title);
        assertEquals(1234567890L, read.dateCreated);
        assertTrue(read.canShareLink);
        // With only largeURL set, the largest URL is that one.
        assertEquals("http://img/large.jpg", read.getLargestUrl());
        assertEquals(800, read.image.original_width);
        assertEquals("item-2", read.refersTo.id);
        // The author link is found among the section links by its "author" type.
        assertEquals("user/1", read.getAuthorSectionLink().remoteid);
        assertNull(read.flintAd);
    }

    @Test
    public void userStateRoundTripThroughModelSerializers() {
        // The cast picks the constructor that takes a UserState, here with no source state.
        UserState state = new UserState((UserState) null);
        state.state.revision = 7;
        TocSection section = new TocSection();
        section.remoteid = "auth/flipboard/curator/magazine/1";
        section._private = true;
        state.addSection(section);
        // A null section id mutes alice everywhere, while bob is muted only in section/a.
        state.muteAuthors(List.of(author("alice")), null);
        state.muteAuthors(List.of(author("bob")), "section/a");
        state.state.data.mutedSourceDomains.add("spam.example");
        state.setPushNotificationSettings(new FLObject());
        state.getPushNotificationSettings().put("news", true);

        String json = JsonUtils.toJson(state);
        UserState read = JsonUtils.fromString(json, UserState.class);

        assertTrue(json, json.contains("\"private\":true") && !json.contains("_private"));
        assertEquals(7, read.getRevision());
        assertTrue(read.state.data.tocSections.get(0)._private);
        assertEquals(section.remoteid, read.state.data.tocSections.get(0).remoteid);
        // alice is muted even in section/b because her mute had no section.
        assertTrue(read.isAuthorMuted(author("alice"), "section/b"));
        assertTrue(read.isAuthorMuted(author("bob"), "section/a"));
        assertEquals(List.of("spam.example"), read.state.data.mutedSourceDomains);
        assertTrue(read.getPushNotificationSettings().getBoolean("news"));
    }

    @Test
    public void unknownPropertiesAreSkippedAndMapsBecomeFLObjects() {
        // "newThing" has no matching property and is skipped, and the statistics map is read into
        // an FLObject.
        UserState read = JsonUtils.fromString("{\"success\":true,\"newThing\":1,\"statistics\":{\"follows\":{\"count\":3}}}", UserState.class);

        assertTrue(read.success);
        // The count, read as a string, comes back as "3".
        assertEquals("3", read.statistics.getObject("follows").getString("count"));
    }

    @Test
    public void typedMapsKeepTheirValueType() {
        RecommendedMagazinesResponse read = JsonUtils.fromString(
                "{\"success\":true,\"results\":{\"topic/a\":[{\"remoteid\":\"magazine/1\",\"title\":\"M\"}]}}",
                RecommendedMagazinesResponse.class);

        assertEquals("M", read.getResultsForTopic("topic/a").get(0).title);
        // A topic absent from the map gives null, not an empty list.
        assertNull(read.getResultsForTopic("topic/b"));
    }

    private static UserState.MutedAuthor author(String name) {
        UserState.MutedAuthor author = new UserState.MutedAuthor();
        author.authorUsername = name;
        author.serviceName = "flipboard";
        return author;
    }
}

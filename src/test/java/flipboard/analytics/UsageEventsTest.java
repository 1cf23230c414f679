/*
 * Builds item usage events from a hand-made section and item and checks the event_data map they
 * carry: the magazine list, the ids and URL taken from the section and item, and the ad fields.
 * The flip and link helpers build referrer items whose original flip holds section links, which is
 * how the test gives the item its magazines.
 */
package flipboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UsageEventsTest {
    @Test
    public void itemEventNamesEachMagazineTheItemWasFlippedIntoOnceAndOnlyRealAds() {
        Section section = new Section("topic/science", "Science", "flipboard", null, false);
        section.adType = "native";
        FeedItem item = new FeedItem("post");
        item.id = "item-1";
        item.sourceURL = "http://news.example/a";
        // Three referrers: the first links magazine/1 and an author, the second links magazine/1
        // again, and the third has no original flip. The expected magazine_list is just
        // magazine/1, so the duplicate, the author link and the bare referrer add nothing.
        item.referredByItems = Arrays.asList(flip(link("magazine", "magazine/1"), link("author", "author/7")),
                flip(link("magazine", "magazine/1")), new FeedItem("post"));

        Map<String, Object> data = UsageEvents.createItemEvent(EventCategory.item, EventAction.viewed, section, item, "target").event_data;

        assertEquals("magazine/1", data.get("magazine_list"));
        assertEquals("topic/science", data.get("section_id"));
        assertEquals("item-1", data.get("item_id"));
        assertEquals("http://news.example/a", data.get("url"));
        assertEquals("target", data.get("target_id"));
        assertEquals("native", data.get("ad_type"));
        // adType is set but adId has not been set yet, and the test expects no ad_id key at all,
        // not a null or zero value.
        assertFalse(data.containsKey("ad_id"));

        section.adId = 12;
        item.referredByItems = Arrays.asList(flip(link("magazine", "magazine/1")), flip(link("magazine", "magazine/2")));
        UsageEvent event = UsageEvents.createItemEvent(EventCategory.item, EventAction.viewed, section, item, null);

        assertEquals(12, event.event_data.get("ad_id"));
        String magazines = (String) event.event_data.get("magazine_list");
        // Two distinct magazines must give two comma-separated entries. Their order is not
        // checked, and the joined list is the failure message.
        assertEquals(magazines, 2, magazines.split(",").length);
    }

    private static FeedItem flip(FeedSectionLink... links) {
        FeedItem referrer = new FeedItem("post");
        referrer.originalFlip = new FeedItem("post");
        referrer.originalFlip.sectionLinks = Arrays.asList(links);
        return referrer;
    }

    private static FeedSectionLink link(String type, String remoteid) {
        FeedSectionLink link = new FeedSectionLink();
        link.type = type;
        link.remoteid = remoteid;
        return link;
    }
}

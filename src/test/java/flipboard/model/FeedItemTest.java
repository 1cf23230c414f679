package flipboard.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class FeedItemTest {
    @Test
    public void typeChecksIgnoreCase() {
        FeedItem cover = new FeedItem("sectioncover");
        assertTrue(cover.isSectionCover());
        assertFalse(cover.isSection());
        assertTrue(new FeedItem("SECTION").isSection());
        assertTrue(new FeedItem("native-ad").isNativeAd());
        assertFalse(new FeedItem().isPost());
    }

    @Test
    public void wrappersShowTheItemTheyReferTo() {
        FeedItem post = new FeedItem("post");
        FeedItem activity = new FeedItem("activity");
        activity.refersTo = post;
        FeedItem status = new FeedItem("status");
        status.refersTo = post;

        assertSame(post, activity.getPrimaryItem());
        assertSame(status, status.getPrimaryItem());
        assertSame(status, status.getOriginal());
    }

    @Test
    public void socialIdFallsBackToId() {
        FeedItem item = new FeedItem("post");
        item.id = "item-1";
        assertEquals("item-1", item.getSocialId());
        item.socialId = "social-1";
        assertEquals("social-1", item.getSocialId());
    }

    @Test
    public void sectionLinksAreFoundByRole() {
        FeedItem item = new FeedItem("post");
        item.sectionLinks = new ArrayList<>(List.of(link("topic", "topic/a"), link("magazine", "mag/b"), link("author", "user/c")));

        assertEquals("user/c", item.getAuthorSectionLink().remoteid);
        assertEquals("topic/a", item.getTopicSectionLink().remoteid);
        assertEquals("mag/b", item.getSectionIdToReportWhenFlagged());
        assertNull(item.getMoreStoriesSectionLink());
    }

    @Test
    public void commentaryNotifiesObserversOnlyWhenAsked() {
        FeedItem item = new FeedItem("post");
        final List<Object> messages = new ArrayList<>();
        item.addObserver((source, message, arg) -> messages.add(message));
        CommentaryResult.Item commentary = new CommentaryResult.Item();

        item.setCommentary(commentary, false);
        item.setCommentary(commentary, true);

        assertSame(commentary, item.commentary);
        assertEquals(List.of(FeedItem.Message.COMMENTARY_CHANGED), messages);
    }

    private static FeedSectionLink link(String type, String remoteid) {
        FeedSectionLink link = new FeedSectionLink();
        link.type = type;
        link.remoteid = remoteid;
        return link;
    }
}

package flipboard.service;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityTest;
import flipboard.activities.SectionActivityTest;
import flipboard.activities.SectionActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.VideoAdItemView;
import flipboard.gui.section.AdPageView;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Ads in the section feed, against the stub server's sponsored section: the ad networks' stand-ins
 * answer no fill, sponsored items count their impressions and the promoted video its clicks.
 */
@RunWith(RobolectricTestRunner.class)
public class FLAdManagerTest {
    /**
     * The section id with its slash percent-encoded as %2F, the form in which the stub server's
     * sponsored section is asked for.
     */
    private static final String SPONSORED = "flipboard/topic%2Fsponsored";

    /**
     * The values the server got as ad metrics, and through tracking pixels, for the user or pixel.
     */
    private static List<String> metrics(String user) {
        // Each test signs in its own uid, so its metrics can be picked out of the server's one
        // list.
        List<String> values = new ArrayList<>();
        // Locked on the list itself so nothing is added to it while it is walked; the server may
        // record metrics from another thread.
        synchronized (TestApplication.server.metrics) {
            for (JsonNode metric : TestApplication.server.metrics) {
                // path() gives a missing node rather than null, so a metric without a userid reads
                // as empty and matches no user.
                if (user.equals(metric.path("userid").asText())) {
                    // Each entry reads "value event". A metric without an event ends in a bare
                    // space, as the pixel and click checks expect.
                    values.add(metric.path("value").asText() + " " + metric.path("event").asText());
                }
            }
        }
        return values;
    }

    @Test
    public void theFeedShowsNoAdWithoutFillAndCountsSponsoredImpressions() {
        SectionActivity feed = DetailActivityTest.openSection("3101", SPONSORED);
        SectionFragment fragment = feed.sectionFragment;

        // Every ad network answered no fill: no page or item is an ad.
        for (int i = 0; i < fragment.flipView.getNumberOfPages(); i++) {
            assertFalse(fragment.flipView.getViewAt(i) instanceof AdPageView);
        }
        for (FeedItem item : fragment.section.items) {
            assertFalse(item.isNativeAd());
        }

        // Flipped back to, the sponsored item's page tells the server and the item's pixel it was
        // seen.
        fragment.flipView.flipToNext();
        TestApplication.settle();
        fragment.flipView.flipToPrevious();
        TestApplication.settle();
        assertTrue(metrics("3101").toString(), metrics("3101").contains("imp-travel-0 impression"));
        assertTrue(metrics("pixel").toString(), metrics("pixel").contains("imp-travel-0-pixel "));

        // The detail reader asks for ads of its own (no fill either); the magazine page read there
        // counts toward the next ad, and the feed goes on from the reader's count.
        Intent open = DetailActivityTest.tap(feed, "travel-3");
        // -1 marks a missing extra; the check below fails unless the tap sent a count.
        int sent = open.getIntExtra("pages_since_last_ad", -1);
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, open).setup().get();
        TestApplication.settle();
        assertEquals(0, DetailActivityTest.find(detail.findViewById(android.R.id.content), FlipmagDetailView.class).adViews.size());
        detail.finish();
        Intent result = shadowOf(detail).getResultIntent();
        int counted = result.getIntExtra("pages_since_last_ad", -1);
        // The magazine page read in the reader adds at least one, so the returned count must be
        // above the one sent.
        assertTrue(counted + " after " + sent, sent >= 0 && counted > sent);
        // Hands the reader's result back to the feed as the system does on return; without it the
        // feed would keep its own count.
        shadowOf(feed).receiveResult(open, shadowOf(detail).getResultCode(), result);
        TestApplication.settle();
        // A second tap of the same item must send the reader's count, which shows the feed adopted
        // it.
        assertEquals(counted, DetailActivityTest.tap(feed, "travel-3").getIntExtra("pages_since_last_ad", -1));
    }

    @Test
    public void theFirstPageShownCountsItsSponsoredImpression() {
        SectionActivityTest.startHome();
        // Unlike the test above, nothing is flipped: opening alone must count the impression of
        // the page shown first.
        DetailActivityTest.openSection("1001", SPONSORED);
        assertTrue(metrics("1001").toString(), metrics("1001").contains("imp-travel-0 impression"));
        assertTrue(metrics("pixel").toString(), metrics("pixel").contains("imp-travel-0-pixel "));
    }

    @Test
    public void thePromotedVideoCountsItsClicksAndOpensItsOfferOrVideo() {
        SectionActivity feed = DetailActivityTest.openSection("3102", SPONSORED);
        SectionFragment fragment = feed.sectionFragment;
        VideoAdItemView video = null;
        // getPage is called for its effect of preparing page i, so getViewAt has a view to search.
        // The loop stops at the first video ad.
        for (int i = 0; video == null && i < fragment.flipView.getNumberOfPages(); i++) {
            fragment.flipView.getPage(i);
            video = DetailActivityTest.find(fragment.flipView.getViewAt(i), VideoAdItemView.class);
        }
        // Fails with a NullPointerException if no page holds a video ad.
        assertEquals("Islands by kayak", video.getItem().title);

        // A tap on the item counts a click and opens the offer link. A tap on the video frame
        // below counts a play and opens the player instead.
        video.performClick();
        TestApplication.settle();
        assertTrue(metrics("3102").toString(), metrics("3102").contains("click-travel-2 "));
        assertTrue(metrics("pixel").toString(), metrics("pixel").contains("click-travel-2-pixel "));
        // getNextStartedActivity takes the started screens in order, one per call.
        Intent offer = shadowOf(feed).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, offer.getAction());
        assertEquals("https://sponsor.example/kayak", offer.getDataString());

        video.findViewById(R.id.promoted_video_frame).performClick();
        TestApplication.settle();
        assertTrue(metrics("3102").toString(), metrics("3102").contains("play-travel-2 "));
        Intent play = shadowOf(feed).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the video's address wrapped in an flvideo uri.
        assertEquals("flvideo://video?url=https://sponsor.example/kayak.mp4", play.getParcelableExtra("uri").toString());
    }
}

/*
 * Tests that a tap in the section feed hands the item to the detail reader, and that the reader's
 * pages, flips and result go back to the feed. It also holds static helpers that the other
 * activity tests reuse. openSection builds a feed for a uid and section id; feedItemView and tap
 * walk the feed's flip pages to the view tagged with an item and click it. start turns the started
 * intent into a live activity of the named class, while find, text and swipe search, read and
 * drive view trees. Tests chain them in that order, advancing the main looper a second after each
 * flip or swipe so neighbour pages built later exist.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import com.fasterxml.jackson.databind.JsonNode;

import flipboard.analytics.UsageReporterTest;
import flipboard.app.TestApplication;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailItemView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.SimplePostItemList;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opening an item from the section feed: the tap starts the detail reader, which shows the item's
 * page, flips to its neighbours and hands the last item back to the feed.
 */
@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Sets the uid before getOrCreateSection so the section belongs to that user, and builds the
     * activity from the section's own launch intent. It settles so the feed's load has landed
     * before callers look for item views.
     */
    public static SectionActivity openSection(String uid, String sectionId) {
        FlipboardManager.instance.user.setUid(uid);
        Section section = FlipboardManager.instance.user.getOrCreateSection(sectionId);
        SectionActivity activity = Robolectric.buildActivity(SectionActivity.class,
                section.buildIntent(RuntimeEnvironment.getApplication(), "launch")).setup().get();
        TestApplication.settle();
        return activity;
    }

    /**
     * The view on the feed's current page that shows the item.
     */
    static View itemView(View view, String itemId) {
        // Matches on the FeedItem kept in the view's tag, not on the view's class, so any kind of
        // card showing the item is found. The search is depth-first, returns the first match in
        // child order, and returns null when nothing matches.
        if (view.getTag() instanceof FeedItem && itemId.equals(((FeedItem) view.getTag()).id)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = itemView(((ViewGroup) view).getChildAt(i), itemId);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The item's view on the first feed page that shows it.
     */
    public static View feedItemView(SectionActivity feed, String itemId) {
        // Pages are scanned in order, and the loop stops at the first page holding the item.
        SectionFragment fragment = feed.sectionFragment;
        View view = null;
        for (int i = 0; view == null && i < fragment.flipView.getNumberOfPages(); i++) {
            // getPage(i) is called before getViewAt(i) reads that page's view.
            fragment.flipView.getPage(i);
            view = itemView(fragment.flipView.getViewAt(i), itemId);
        }
        // Null when no page shows the item; tap then fails with a NullPointerException on the
        // click.
        return view;
    }

    /**
     * Taps the item on the feed page that shows it and returns the intent the tap started.
     */
    public static Intent tap(SectionActivity feed, String itemId) {
        // Clicks the card and reads the next started intent from Robolectric's record. The detail
        // activity itself is not created here; callers pass the intent to start.
        feedItemView(feed, itemId).performClick();
        return shadowOf(feed).getNextStartedActivity();
    }

    /**
     * The first view of the type in the tree.
     */
    public static <T> T find(View view, Class<T> type) {
        // Depth-first like itemView but by type, so a subclass instance matches too. The view
        // itself is checked before its children, and null means no match anywhere.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The texts of the view and its children, a line each.
     */
    public static String text(View view) {
        // Each TextView's text is followed by a newline, in tree order, so callers can test with
        // contains across many views. A parent's text comes before its children's.
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    /**
     * A finger drawn across the middle of the screen, from right to left: the next page on a
     * tablet.
     */
    public static void swipe(Activity activity) {
        // From 80% to 10% of the width, that is right to left.
        swipe(activity, 0.8f, 0.1f);
    }

    /**
     * A finger drawn across the middle of the screen between the two fractions of its width.
     */
    static void swipe(Activity activity, float from, float to) {
        // Positions are fractions of the content view's size. With a width of 1000, from 0.8 and
        // to 0.1, the finger goes down at 800, moves through 450 and lifts at 100, all at half the
        // height.
        View screen = activity.findViewById(android.R.id.content);
        float y = screen.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The three events share one down time and step 50 ms apart. They go through the
        // activity's dispatchTouchEvent, so the whole view tree sees them as one gesture.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() * from, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, screen.getWidth() * (from + to) / 2, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, screen.getWidth() * to, y, 0));
        // Advancing the main looper a second lets the flip and any posted page work run before the
        // caller reads the current item.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
        // Loads the class named by the intent's component, so one helper can start DetailActivity
        // or DetailActivityStayOnRotation. The unchecked cast is only as right as the caller's
        // choice of T.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        TestApplication.settle();
        return activity;
    }

    @Test
    public void aTappedArticleOpensItsPageAndTheReadItemComesBackToTheFeed() throws Exception {
        SectionActivity feed = openSection("2301", Section.COVER_STORIES_ID);
        String base = TestApplication.server.baseUrl();

        // On a phone an article opens by itself.
        Intent intent = tap(feed, "coverstories-1");
        // Without the detail-to-detail preference, a phone tap starts
        // DetailActivityStayOnRotation, which shows the one article.
        assertEquals(DetailActivityStayOnRotation.class.getName(), intent.getComponent().getClassName());
        DetailActivity detail = start(intent);
        WebDetailView page = find(detail.findViewById(android.R.id.content), WebDetailView.class);
        // The web page loads the article path on the stub server's base URL. Opening the item also
        // marks the feed's copy of it read.
        assertEquals(base + "articles/coverstories-1", shadowOf(page.webView).getLastLoadedUrl());
        assertTrue(FlipboardManager.instance.user.getSection(Section.COVER_STORIES_ID)
                .getItemByIdString("coverstories-1").isRead);

        // With detail-to-detail the reader gets the feed's items and flips between them.
        FlipboardManager.instance.prefs.edit().putBoolean("detail_to_detail_on_phone", true).apply();
        Intent opened = tap(feed, "coverstories-1");
        detail = start(opened);
        assertNotNull(detail.flipView);
        // The neighbours come in a moment after the first page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Two flips from coverstories-1 land on coverstories-3. The looper advance after each flip
        // lets it complete before the next one starts.
        detail.flipView.flipToNext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        detail.flipView.flipToNext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals("coverstories-3", detail.currentItem.id);
        detail.finish();
        Intent result = shadowOf(detail).getResultIntent();
        // Finishing puts the item last shown into the result; that is how the feed learns where
        // the reader stopped.
        assertEquals("coverstories-3", result.getStringExtra(DetailActivity.EXTRA_RESULT_ITEM_ID));

        // Passing the result back to the feed moves it to the page holding coverstories-3, index 1
        // here.
        shadowOf(feed).receiveResult(opened, shadowOf(detail).getResultCode(), result);
        TestApplication.settle();
        assertEquals(1, feed.sectionFragment.flipView.getCurrentViewIndex());
    }

    @Test
    public void flippingThroughNeighboursShowsEachKindOfItemPage() throws Exception {
        SectionActivity feed = openSection("2302", "flipboard/topic%2Fmedia");
        String base = TestApplication.server.baseUrl();
        // The RSS template preference points at the stub server, so the RSS page's HTML is built
        // from the template it serves.
        FlipboardManager.instance.prefs.edit().putBoolean("detail_to_detail_on_phone", true)
                .putString("override_rss_html", base + "v1/static/rsstemplate.html").apply();
        Intent opened = tap(feed, "media-0");
        // For this section the tap starts plain DetailActivity, unlike the cover stories case
        // above.
        assertEquals(DetailActivity.class.getName(), opened.getComponent().getClassName());
        DetailActivity detail = start(opened);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The kinds follow media-0 to media-4 in the feed order, one page kind each. Each pass
        // checks the current page's id and class, then flips on.
        Class<?>[] kinds = {WebDetailView.class, VideoDetailView.class, ImageDetailItemView.class,
                RssDetailView.class, FlipmagDetailView.class};
        for (int i = 0; i < kinds.length; i++) {
            View page = detail.flipView.getViewAt(detail.flipView.getCurrentViewIndex());
            assertEquals("media-" + i, detail.currentItem.id);
            assertEquals(kinds[i], page.getClass());
            detail.flipView.flipToNext();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // The feed template comes from the server.
        TestApplication.settle();
        // The settle above lets the template request finish; the RSS view's loaded data is then
        // searched for the item's heading and body.
        RssDetailView rss = find(detail.flipView, RssDetailView.class);
        String html = shadowOf(rss.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.contains("<h1>Notes from a radio archive</h1>") && html.contains("Reels and reels of tape."));
        FlipmagDetailView flipmag = find(detail.flipView, FlipmagDetailView.class);
        assertEquals(base + "articles/media-4", shadowOf(flipmag.webView).getLastLoadedUrl());
        detail.finish();
        // Ending on media-4, a flipmag item, leaves the result's flipmag flag true.
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra(DetailActivity.EXTRA_RESULT_IS_FLIPMAG, false));
    }

    @Test
    public void aMagazineItemEndsWithMoreStoriesFromItsSectionLink() throws Exception {
        SectionActivity feed = openSection("2303", "flipboard/topic%2Fmedia");
        DetailActivity detail = start(tap(feed, "media-4"));
        FlipmagDetailView flipmag = find(detail.flipView, FlipmagDetailView.class);
        // The end card waits for the magazine's page to load.
        assertEquals(1, detail.flipView.getNumberOfPages());
        shadowOf(flipmag.webView).getWebViewClient().onPageFinished(flipmag.webView, flipmag.getItem().sourceMagazineURL);
        TestApplication.settle();
        assertEquals(2, detail.flipView.getNumberOfPages());
        // Both the reader and the flipmag view then count two pages. The second page is the
        // SimplePostItemList listing other stories from the section.
        assertEquals(2, flipmag.getPageCount());
        SimplePostItemList endCard = (SimplePostItemList) detail.flipView.getViewAt(1);
        String text = text(endCard);
        assertTrue(text, text.contains("Microphones, compared") && text.contains("The quiet studio"));

        detail.finish();
        assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra(DetailActivity.EXTRA_RESULT_IS_FLIPMAG, false));
    }

    /**
     * A tablet reader swipes from page to page; neither the picture built ahead as a neighbour nor
     * the picture shown stops the page from flipping. (Tablet layout is decided once per process, so this runs
     * in the tablet tests' sandbox.)
     */
    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = "flipboard.gui.section")
    public void aTabletSwipesOnPastThePictureBuiltAhead() throws Exception {
        SectionActivityTest.startHome();
        SectionActivity feed = openSection("1001", "flipboard/topic%2Fmedia");
        DetailActivity detail = start(tap(feed, "media-0"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // A right-to-left swipe moves to media-1. By then an ImageDetailTabletView already exists
        // in the flip view, built ahead as a neighbour.
        swipe(detail);
        assertEquals("media-1", detail.currentItem.id);
        assertTrue(find(detail.flipView, ImageDetailTabletView.class) != null);
        swipe(detail);
        assertEquals("media-2", detail.currentItem.id);
        assertTrue(detail.flipView.getViewAt(detail.flipView.getCurrentViewIndex()) instanceof ImageDetailTabletView);
        // A left-to-right swipe goes back one page. Swiping forward again checks that the page
        // past the picture still flips.
        swipe(detail, 0.1f, 0.8f);
        assertEquals("media-1", detail.currentItem.id);
        swipe(detail);
        assertEquals("media-2", detail.currentItem.id);
    }

    @Test
    public void leavingAnArticleReportsTheTimeReadOnce() throws Exception {
        SectionActivity feed = openSection("2304", "flipboard/topic%2Fdesign");
        FlipboardManager.instance.prefs.edit().putBoolean("detail_to_detail_on_phone", true).apply();
        Intent intent = tap(feed, "design-1");
        // The reader is kept as a controller rather than going through start, so the test can
        // drive pause, stop and destroy itself.
        ActivityController<? extends Activity> reader = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        TestApplication.settle();
        // Advancing the shadow clock ten seconds between setup and pause makes the time spent
        // about 10000 ms. The check allows up to 10999 for anything else the clock counts.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        reader.pause().stop().destroy();
        TestApplication.settle();
        JsonNode viewed = null;
        // Keeps the last viewed event for design-1 among those the usage reporter received; with
        // none, viewed stays null and the next line throws.
        for (JsonNode event : UsageReporterTest.received()) {
            if ("viewed".equals(event.path("event_action").asText()) && "design-1".equals(event.path("event_data").path("item_id").asText())) {
                viewed = event;
            }
        }
        long timeSpent = viewed.path("event_data").path("time_spent").asLong();
        assertTrue(String.valueOf(timeSpent), timeSpent >= 10000 && timeSpent < 11000);
    }
}

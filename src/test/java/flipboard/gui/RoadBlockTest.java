package flipboard.gui;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityTest;
import flipboard.activities.SectionActivityTest;
import flipboard.activities.SectionActivity;
import flipboard.app.TestApplication;
import flipboard.app.flipping.FlipView;
import flipboard.gui.item.WebDetailView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Metering in the detail reader: the partner service of the stub data gives two free items per
 * session; the next item is announced by an interstitial while one is left, and blocked by a
 * roadblock once they are used.
 */
@RunWith(RobolectricTestRunner.class)
public class RoadBlockTest {

    /**
     * Opens the partner section, as its section link does, and taps the item.
     */
    private static ActivityController<DetailActivity> tapPartnerItem(String uid, String itemId) {
        // Both taps in the roadblock test pass the same uid, so the second tap finds the free
        // items of the first already used.
        User user = FlipboardManager.instance.user;
        user.setUid(uid);
        Section partner = new Section("partnernews/topstories", "Partner Top Stories", "partnernews", null, false);
        user.addTempSection(partner);
        // Set before the feed is built, since the tap below has to start DetailActivity, as the
        // assertion after it checks.
        FlipboardManager.instance.prefs.edit().putBoolean("detail_to_detail_on_phone", true).apply();
        SectionActivity feed = Robolectric.buildActivity(SectionActivity.class,
                partner.buildIntent(RuntimeEnvironment.getApplication(), "sectionLink")).setup().get();
        // The feed's items must be loaded before the tap can find the item by id.
        TestApplication.settle();
        Intent intent = DetailActivityTest.tap(feed, itemId);
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // The neighbours come in a moment after the first page.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return detail;
    }

    private static View page(FlipView flipView, int index) {
        return flipView.getViewAt(index);
    }

    private static FlipView flipView(DetailActivity activity) {
        return DetailActivityTest.find(activity.findViewById(android.R.id.content), FlipView.class);
    }

    private static void flip(FlipView flipView) {
        flipView.flipToNext();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void freeItemsAreAnnouncedThenTheRoadBlockStopsTheReader() {
        ActivityController<DetailActivity> controller = tapPartnerItem("2401", "partner-0");
        FlipView flipView = flipView(controller.get());
        assertTrue(page(flipView, 0) instanceof WebDetailView);

        // One free item is left: the next item is announced with the count so far.
        Interstitial interstitial = (Interstitial) page(flipView, 1);
        assertEquals("New bridge opens downtown", interstitial.titleView.getText().toString());
        String paywall = interstitial.paywallTextView.getText().toString();
        // The text is checked in pieces rather than as a whole sentence: the count so far (1), the
        // free allowance (2) and the partner's name.
        assertTrue(paywall, paywall.contains("1") && paywall.contains("2") && paywall.contains("Partner News"));

        // Flipping on reads the item; the used interstitial goes and the roadblock comes next.
        flip(flipView);
        // The first flip lands on the interstitial at page 1, and the second on the item it
        // announced.
        flip(flipView);
        assertEquals("partner-1", ((WebDetailView) flipView.getViewAt(flipView.getCurrentViewIndex())).getItem().id);
        // No page at all may still be an interstitial, including pages behind the current one.
        for (int i = 0; i < flipView.getNumberOfPages(); i++) {
            assertTrue(!(page(flipView, i) instanceof Interstitial));
        }
        // The roadblock is appended as the last page, after the items that are still readable.
        View last = page(flipView, flipView.getNumberOfPages() - 1);
        assertTrue(last instanceof RoadBlock);
        assertEquals("partnernews", ((RoadBlock) last).getService());

        // Leaving the app on the roadblock closes the reader.
        flip(flipView);
        // The flip above makes the roadblock the current page; the pause stands in for leaving the
        // app from there.
        controller.pause();
        assertTrue(controller.get().isFinishing());

        // With no free item left, a new item opens on the roadblock alone.
        controller = tapPartnerItem("2401", "partner-3");
        assertNotNull(DetailActivityTest.find(controller.get().findViewById(android.R.id.content), RoadBlock.class));
        // The roadblock stands alone, with no web page of the tapped item behind it.
        assertTrue(DetailActivityTest.find(controller.get().findViewById(android.R.id.content), WebDetailView.class) == null);
    }

    /**
     * A tablet opens the item with its neighbours: the interstitial after it shows the partner's
     * picture and logo once swiped to, and a swipe goes on past it to the item it announced.
     */
    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = "flipboard.gui.section")
    public void aTabletShowsTheInterstitialsPicturesAndSwipesOnPastIt() {
        SectionActivityTest.startHome();
        DetailActivity detail = tapPartnerItem("1001", "partner-0").get();
        FlipView flipView = flipView(detail);
        DetailActivityTest.swipe(detail);
        // This lets the picture and logo loads finish, since both are checked only once the
        // interstitial is the current page.
        TestApplication.settle();
        Interstitial interstitial = (Interstitial) page(flipView, flipView.getCurrentViewIndex());
        assertTrue(interstitial.backgroundImageView.bitmapView.hasImage());
        assertTrue(interstitial.serviceLogo.bitmapView.hasImage());

        // A second swipe goes past the interstitial to the item it announced, with no settle
        // needed.
        DetailActivityTest.swipe(detail);
        assertEquals("partner-1", ((WebDetailView) page(flipView, flipView.getCurrentViewIndex())).getItem().id);
    }
}

/*
 * Drives the section feed under Robolectric by signing a user in and opening a section through the
 * DetailActivityTest or SectionActivityTest helpers, then flipping pages, clicking views and
 * checking shown text, read flags, fragment state and started intents. Pages are built in the
 * background, so before each flip the tests call waitFor, which pumps the main looper until the
 * next page exists. After each click they idle the looper so that posted work lands. pageText
 * reads the current page's text. rowFor finds the view tagged with a given FeedItem title.
 */
package flipboard.gui.section;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.DetailActivityTest;
import flipboard.activities.SectionActivity;
import flipboard.activities.SectionActivityTest;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.personal.ServiceListFragment;
import flipboard.gui.personal.ServiceListFragmentTest;
import flipboard.model.FeedItem;
import flipboard.service.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The section feed as a returning user opens it, against the stub server's cover stories (eleven
 * items, served ten at a time).
 */
@RunWith(RobolectricTestRunner.class)
public class SectionFragmentTest {

    /**
     * Signs in as a returning user and opens the home section as the launcher does.
     */
    static SectionFragment openHome(String uid) {
        // Keeps only the SectionFragment of the activity that openSection starts. Tests that must
        // read intents the activity starts call openSection directly instead.
        return DetailActivityTest.openSection(uid, Section.COVER_STORIES_ID).sectionFragment;
    }

    static String pageText(SectionFragment fragment) {
        // Gathers the text of whichever page the flip view currently shows. Tests match substrings
        // of it, never the whole text.
        return DetailActivityTest.text(fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex()));
    }

    /**
     * Runs the main looper until the pages built in the background have come (five seconds at
     * most).
     */
    static void waitFor(BooleanSupplier condition) {
        // Runs up to 100 rounds of idling the main looper and then sleeping 50 ms of real time,
        // which is where the five seconds come from. The loop stops as soon as the condition holds
        // and does not fail if it never does, so the assertion that follows is what reports a
        // timeout.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(50);
        }
        // This last idle runs whatever the satisfying work posted, even when the condition already
        // held and the loop body never ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FeedItem item(Section section, String id) {
        // Read flags are checked on the section's items, looked up by id string, rather than on
        // any view.
        return section.getItemByIdString(id);
    }

    @Test
    public void flipsThroughTheHomeFeedLoadingMoreAndMarkingPagesRead() {
        // The first page must show two item titles and the section's own title.
        SectionFragment fragment = openHome("2201");
        String first = pageText(fragment);
        assertTrue(first, first.contains("A smaller battery that lasts a week"));
        assertTrue(first, first.contains("Open hardware for home networks"));
        assertTrue(first, first.contains("Cover Stories"));

        fragment.flipView.flipToNext();
        // Marking read does not happen inside flipToNext, so the test waits on the flag of the
        // page just left before asserting.
        waitFor(() -> item(fragment.section, "coverstories-1").isRead);
        assertTrue(pageText(fragment).contains("Why compilers got faster this year"));
        // The page flipped away from is read; the one shown is not yet.
        assertTrue(item(fragment.section, "coverstories-1").isRead);
        assertFalse(item(fragment.section, "coverstories-2").isRead);

        // The eleventh item came with the second server page, and lays out on the last page.
        for (int i = 0; i < 4; i++) {
            // Waits for a page beyond the current one before each flip, since flipping from the
            // last built page has nowhere to go. The four flips start at index 1 and end on index
            // 5.
            waitFor(() -> fragment.flipView.getNumberOfPages() > fragment.flipView.getCurrentViewIndex() + 1);
            fragment.flipView.flipToNext();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Eleven items means the ten-item first batch plus one more item from the second server
        // page arrived during the flips.
        assertEquals(11, fragment.section.items.size());
        assertTrue(pageText(fragment).contains("Trees that talk through roots"));

        // The section's end gets a page of its own after the last items; its button goes back to top.
        waitFor(() -> fragment.flipView.getNumberOfPages() > fragment.flipView.getCurrentViewIndex() + 1);
        // This flip goes from index 5 to index 6, the section's end page.
        fragment.flipView.flipToNext();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<View> backToTop = new ArrayList<>();
        // Collects the views on the end page whose text matches the back-to-top string.
        fragment.flipView.getViewAt(fragment.flipView.getCurrentViewIndex())
                .findViewsWithText(backToTop, fragment.getString(R.string.back_to_top), View.FIND_VIEWS_WITH_TEXT);
        // Takes the first match. If the page has no such text, get(0) throws
        // IndexOutOfBoundsException and the test fails.
        backToTop.get(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Back to top lands on index 0, the same page whose text was checked at the start.
        assertEquals(0, fragment.flipView.getCurrentViewIndex());
        assertTrue(pageText(fragment).contains("A smaller battery that lasts a week"));
    }

    /**
     * A tablet lays the scrubber's bar over the foot of the pages. The feed decides its tablet
     * layout once per process, so this runs in a sandbox of its own (the extra instrumented
     * package only keeps it apart from the phone tests).
     */
    @Test
    @Config(qualifiers = "sw720dp-land", instrumentedPackages = "flipboard.gui.section")
    public void aTabletScrubsThroughTheFeedAboveItsItems() {
        // Runs under the sw720dp-land qualifiers that the method's Config sets.
        SectionFragment fragment = openHome("2204");
        SectionScrubber scrubber = fragment.scrubber;
        View page = fragment.flipView.getViewAt(0);
        View item = rowFor(page, "A smaller battery that lasts a week");
        // The row's bottom sits exactly the scrubber's child height above the page's bottom, so
        // the bar covers none of the item. For example, a 1000 px page with a 60 px bar puts the
        // row's bottom at 940.
        assertEquals(page.getHeight() - scrubber.getMeasuredChildHeight(), item.getBottom());

        // Dragging to the bar's end shows the last page built and builds more after it.
        scrubber.onProgressChanged(scrubber.seekBar, scrubber.seekBar.getMax(), true);
        // The jump is checked only after both calls, as when a drag ends at the bar's max.
        scrubber.onStopTrackingTouch(scrubber.seekBar);
        // At this point four pages exist, so the bar's end maps to index 3.
        assertEquals(3, fragment.flipView.getCurrentViewIndex());
        // A fifth page appears because the last built page became current.
        waitFor(() -> fragment.flipView.getNumberOfPages() > 4);
        assertTrue(pageText(fragment).contains("A new moon found around a distant planet"));
        // The left label returns to the first page and also resets the seek bar to zero.
        scrubber.leftLabel.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, fragment.flipView.getCurrentViewIndex());
        assertEquals(0, scrubber.seekBar.getProgress());
    }

    @Test
    public void aReloadThatBringsNothingNewSaysSo() {
        SectionFragment fragment = openHome("2202");
        // A reload of a section that the server answers with the same items.
        fragment.reloadSection();
        // Lets the reload's fetch finish and post its toast before the latest toast is read.
        TestApplication.settle();
        assertEquals(fragment.getString(R.string.no_new_items), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePageboxAndTheTitleLeadToOtherSections() {
        // Opens the space topic directly and keeps the activity, so the intents it starts can be
        // read.
        SectionActivity activity = DetailActivityTest.openSection("2203", "flipboard/topic%2Fspace");
        SectionFragment fragment = activity.sectionFragment;

        // After four pages of items the server's pagebox gets a page; its rows open their sections.
        for (int i = 0; i < 3; i++) {
            // Three flips with no waits reach index 3. The wait below then covers the page at
            // index 4.
            fragment.flipView.flipToNext();
        }
        waitFor(() -> fragment.flipView.getNumberOfPages() > 4);
        fragment.flipView.getPage(4);
        View pagebox = fragment.flipView.getViewAt(4);
        assertTrue(DetailActivityTest.text(pagebox).contains("Technology"));
        // Searches the pagebox page for the row tagged with the Technology item.
        View row = rowFor(pagebox, "Technology");
        row.performClick();
        // getNextStartedActivity takes the intent off the queue, so the later reads see only newer
        // intents.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), opened.getComponent().getClassName());
        // The sid extra carries the section id with its slash encoded as %2F.
        assertEquals("flipboard/topic%2Ftechnology", opened.getStringExtra("sid"));

        // The title lists the subsections; the one picked opens.
        fragment.flipView.getViewAt(0).findViewById(R.id.header_title_view).performClick();
        // The title starts the subsection list for a result. The test builds that list activity
        // itself, picks a row and hands the result back, after which the section activity starts
        // the picked section.
        Intent list = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SubsectionActivity.class.getName(), list.getComponent().getClassName());
        SubsectionActivity subsections = Robolectric.buildActivity(SubsectionActivity.class, list).setup().get();
        // The parent and row view are passed as null; only the position, 0, matters here.
        subsections.onItemClick(null, null, 0, 0);
        shadowOf(activity).receiveResult(list, shadowOf(subsections).getResultCode(), shadowOf(subsections).getResultIntent());
        Intent science = shadowOf(activity).getNextStartedActivity();
        assertEquals("flipboard/topic%2Fscience", science.getStringExtra("sid"));
    }

    /**
     * Searches depth first from the given view through its descendants for a view whose tag is a
     * FeedItem with exactly this title. It returns null when none matches, so callers that use the
     * result at once then throw NullPointerException.
     */
    private static View rowFor(View view, String title) {
        // A matching view is returned before its children are searched, so an outer tagged view
        // wins over a tagged child with the same title.
        if (view.getTag() instanceof FeedItem && title.equals(((FeedItem) view.getTag()).title)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = rowFor(((ViewGroup) view).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aSectionLinkOpensItsSectionAndAPickedSubsectionItsTitle() throws Exception {
        SectionActivity home = SectionActivityTest.startHome().get();
        // Picks the content guide from the home activity's menu. The guide activity is then built
        // from the intent that this starts.
        SectionActivityTest.choose(home, "Content guide");
        ContentDrawerTabletActivity guide = DetailActivityTest.start(shadowOf(home).getNextStartedActivity());
        // Taps the Science row in the guide's content fragment and starts the section that the tap
        // opens.
        SectionActivity science = DetailActivityTest.start(ServiceListFragmentTest.tap(
                (ServiceListFragment) guide.getSupportFragmentManager().findFragmentByTag("content"), "Science"));

        SectionFragment feed = science.sectionFragment;
        // Two flips, each waiting for a following page, bring the section-link item into view.
        for (int i = 0; i < 2; i++) {
            waitFor(() -> feed.flipView.getNumberOfPages() > feed.flipView.getCurrentViewIndex() + 1);
            feed.flipView.flipToNext();
        }
        // Tapping the item whose id links to the space subsection starts that section's activity.
        SectionActivity space = DetailActivityTest.start(DetailActivityTest.tap(science, "topic-science-space"));
        assertFalse(space.isFinishing());
        assertTrue(pageText(space.sectionFragment).contains("Mapping the far side"));

        space.sectionFragment.flipView.getViewAt(0).findViewById(R.id.header_title_view).performClick();
        Intent list = shadowOf(space).getNextStartedActivityForResult().intent;
        SubsectionActivity subsections = Robolectric.buildActivity(SubsectionActivity.class, list).setup().get();
        // Row 2 of the subsection list is the one whose header the test expects to read Media.
        subsections.onItemClick(null, null, 2, 2);
        shadowOf(space).receiveResult(list, shadowOf(subsections).getResultCode(), shadowOf(subsections).getResultIntent());
        SectionActivity media = DetailActivityTest.start(shadowOf(space).getNextStartedActivity());
        String header = DetailActivityTest.text(media.sectionFragment.flipView.getViewAt(0).findViewById(R.id.header_title_view));
        assertTrue(header, header.contains("Media"));
    }

    @Test
    public void aSectionShownAgainAfterLongAwayFetchesAgain() {
        ActivityController<SectionActivity> home = SectionActivityTest.startHome();
        Section section = home.get().sectionFragment.section;
        // The fetch time before leaving is the baseline that the refetch must pass.
        long fetched = section.lastFetchTime;
        home.pause().stop();
        // Advances the looper's clock by 31 minutes while the activity is stopped, which the test
        // takes as long enough away to force a fetch.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31));
        home.restart().start().resume();
        TestApplication.settle();
        // Strictly greater, so a resume that reused the old fetch would fail here.
        assertTrue(section.lastFetchTime > fetched);
    }

    @Test
    public void aLowDensityPutsFewerItemsOnAPage() throws Exception {
        SectionActivity home = SectionActivityTest.startHome().get();
        // Counts the items in the second page group under the current density.
        int before = home.sectionFragment.groups.get(1).items.size();
        SectionActivityTest.choose(home, "Layout density");
        Intent density = shadowOf(home).getNextStartedActivityForResult().intent;
        SettingsDensityActivity picker = Robolectric.buildActivity(SettingsDensityActivity.class, density).setup().get();
        // Row 1 of the density picker is the setting that the test expects to be lower.
        picker.onItemClick(null, null, 1, 1);
        shadowOf(home).receiveResult(density, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // After the picker's result, home starts a new section activity that lays out with the new
        // density.
        SectionActivity low = DetailActivityTest.start(shadowOf(home).getNextStartedActivity());
        assertTrue(before + " items before", low.sectionFragment.groups.get(1).items.size() < before);
    }
}

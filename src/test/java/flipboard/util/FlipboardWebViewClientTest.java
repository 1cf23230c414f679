/*
 * Robolectric tests that open an article in DetailActivityStayOnRotation as the feed would, take
 * the FlipboardWebViewClient installed on its WebView, and call shouldOverrideUrlLoading with one
 * link after another. A return of true means the client handled the link itself. The test then
 * looks for the effect in the next started activity, a toast or the user's state. openArticle must
 * run first in each test, because it sets reader, webView and client, which every assertion uses.
 */
package flipboard.util;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.LaunchActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.app.TestApplication;
import flipboard.gui.item.WebDetailView;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Links tapped on an article page in the detail reader: into the app, to the video player, to
 * another app, or left to the page itself.
 */
@RunWith(RobolectricTestRunner.class)
public class FlipboardWebViewClientTest {

    /**
     * Set by openArticle; null until it has run.
     */
    private DetailActivity reader;
    private WebView webView;
    private FlipboardWebViewClient client;

    /**
     * Opens the article as the feed does when it is tapped.
     */
    private void openArticle(String uid) {
        // The uid is set before the fetch, and settle lets the fetch finish so the item media-0
        // exists when the reader opens on it.
        FlipboardManager.instance.user.setUid(uid);
        Section section = FlipboardManager.instance.user.getOrCreateSection("flipboard/topic%2Fmedia");
        section.fetch(true, null, null);
        TestApplication.settle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivityStayOnRotation.class);
        // These extras match a tap on item media-0 in the section's layout, so the reader opens on
        // that item of the fetched section.
        intent.putExtra("source", "layout");
        intent.putExtra("sid", section.descriptor.remoteid);
        intent.putExtra("extra_current_item", "media-0");
        intent.putExtra("extra_opened_from_section_fragment", true);
        reader = Robolectric.buildActivity(DetailActivityStayOnRotation.class, intent).setup().get();
        webView = find().webView;
        client = (FlipboardWebViewClient) shadowOf(webView).getWebViewClient();
    }

    /**
     * The article page: the reader's one page, inside its content view.
     */
    private WebDetailView find() {
        android.view.View view = reader.findViewById(android.R.id.content);
        // Descends through first children only, so the WebDetailView must lie on the first-child
        // chain. A non-ViewGroup met before it would throw a ClassCastException on the cast.
        while (!(view instanceof WebDetailView)) {
            view = ((android.view.ViewGroup) view).getChildAt(0);
        }
        return (WebDetailView) view;
    }

    @Test
    public void linksGoIntoTheAppOrTheVideoPlayer() {
        openArticle("2606");

        assertTrue(client.shouldOverrideUrlLoading(webView, "https://www.youtube.com/watch?v=clip7"));
        Intent video = shadowOf(reader).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        // The video intent carries an flvideo URI with the tapped URL appended unchanged after
        // "url=".
        assertEquals("flvideo://video?url=https://www.youtube.com/watch?v=clip7",
                video.getParcelableExtra("uri").toString());

        assertTrue(client.shouldOverrideUrlLoading(webView,
                "flipboard://showSection?sectionid=" + Uri.encode("flipboard/topic%2Fscience")));
        Intent section = shadowOf(reader).getNextStartedActivity();
        assertEquals(SectionActivity.class.getName(), section.getComponent().getClassName());
        assertEquals("flipboard/topic%2Fscience", section.getStringExtra("sid"));
        assertEquals("articleDetailView", section.getStringExtra("source"));

        // A file link is never opened.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///etc/hosts"));
        // The client returns true for a file link and yet starts nothing, so the WebView does not
        // load it either.
        assertNull(shadowOf(reader).getNextStartedActivity());

        // The page may sign the user out of the app.
        assertTrue(client.shouldOverrideUrlLoading(webView, "flipboard:request-app-sign-out"));
        // Signing out clears the uid and sends the user to LaunchActivity.
        assertFalse(FlipboardManager.instance.user.hasValidUid());
        assertEquals(LaunchActivity.class.getName(),
                shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherLinksGoToAnotherAppOrStayOnThePage() {
        openArticle("2602");

        // With no mail app the reader says so.
        assertTrue(client.shouldOverrideUrlLoading(webView, "mailto:desk@news.example"));
        // Robolectric's package manager resolves nothing unless told to, so no mail app is found
        // and the toast text is checked.
        assertEquals(reader.getString(R.string.activity_to_resolve_email_intent_not_found),
                ((android.widget.TextView) ShadowToast.getLatestToast().getView()).getText().toString());

        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=example.app"));
        Intent market = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market link is passed on as a plain ACTION_VIEW with its data string unchanged.
        assertEquals("market://details?id=example.app", market.getDataString());

        // A web link loads in the page while no other app views it, else the user picks the app.
        String link = "https://other.example/story";
        // False leaves the load to the WebView. Once a browser is registered for the same
        // ACTION_VIEW intent, the same link returns true and a chooser is started instead.
        assertFalse(client.shouldOverrideUrlLoading(webView, link));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "example.browser";
        browser.activityInfo.name = "example.browser.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(link)), browser);
        assertTrue(client.shouldOverrideUrlLoading(webView, link));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(reader).getNextStartedActivity().getAction());
    }
}

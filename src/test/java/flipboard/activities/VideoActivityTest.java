/*
 * Tests that tapping the media-1 item in a feed opened with DetailActivityTest's helpers starts
 * VideoActivity, which loads the item's page in its web view behind a loading dialog. The test
 * then calls the web view's clients directly. Page finish closes the dialog, a followed link loads
 * in the same web view, and a full-screen custom view is attached to and detached from the
 * window's decor view.
 */
package flipboard.activities;

import android.content.Intent;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video item tapped in the feed plays as its page in the video screen (the YouTube player
 * stand-in reports no player service).
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void aTappedVideoPlaysItsPageAndKeepsItsLinksInside() throws Exception {
        SectionActivity feed = DetailActivityTest.openSection("2501", "flipboard/topic%2Fmedia");
        Intent intent = DetailActivityTest.tap(feed, "media-1");
        assertEquals(VideoActivity.class.getName(), intent.getComponent().getClassName());

        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
        assertEquals("https://www.youtube.com/watch?v=glass1", shadowOf(video.webView).getLastLoadedUrl());
        assertTrue(shadowOf(video).getDialogById(VideoActivity.DIALOG_LOADING).isShowing());

        WebViewClient client = shadowOf(video.webView).getWebViewClient();
        // Calling onPageFinished by hand stands for the page load ending, and it must remove the
        // loading dialog.
        client.onPageFinished(video.webView, "https://www.youtube.com/watch?v=glass1");
        assertNull(shadowOf(video).getDialogById(VideoActivity.DIALOG_LOADING));

        // Returning true means the screen handles the link itself: it loads it in the same web
        // view and starts no other activity.
        assertTrue(client.shouldOverrideUrlLoading(video.webView, "https://www.youtube.com/watch?v=next2"));
        assertEquals("https://www.youtube.com/watch?v=next2", shadowOf(video.webView).getLastLoadedUrl());
        assertNull(shadowOf(video).getNextStartedActivity());

        // The page's video goes full screen with the screen's player callbacks, and back.
        android.webkit.WebChromeClient chrome = shadowOf(video.webView).getWebChromeClient();
        android.widget.FrameLayout full = new android.widget.FrameLayout(video);
        android.widget.VideoView player = new android.widget.VideoView(video);
        full.addView(player);
        player.setFocusable(true);
        player.requestFocus();
        boolean[] hidden = {false};
        // The callback records whether the screen's hide step notifies the web page.
        chrome.onShowCustomView(full, () -> hidden[0] = true);
        assertEquals(video.getWindow().getDecorView(), full.getParent());
        // The screen puts an error listener on the VideoView found in the custom view, and that
        // listener reports the error as handled.
        assertTrue(shadowOf(player).getOnErrorListener().onError(null, 1, 0));
        chrome.onHideCustomView();
        assertNull(full.getParent());
        assertTrue(hidden[0]);
    }
}

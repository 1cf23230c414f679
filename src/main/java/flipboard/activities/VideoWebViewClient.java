/*
 * Web client for the video page that keeps navigation inside the same WebView and removes the
 * activity's dialog with id 10 once a page finishes.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VideoWebViewClient extends WebViewClient {
    final VideoActivity videoActivity;

    VideoWebViewClient(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link in this same WebView; returning true tells the WebView not to load it
        // again itself.
        view.loadUrl(url);
        return true;
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
        // Returning true keeps all key events away from the WebView, so the host handles them.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        videoActivity.removeDialog(10);
    }
}

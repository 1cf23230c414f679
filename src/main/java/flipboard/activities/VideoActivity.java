package flipboard.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import flipboard.app.R;

/**
 * Plays a video page full screen in a web view. The "uri" extra is a flvideo://video?url=... Uri
 * whose url parameter is the page's whole address, unencoded. A loading dialog (id
 * {@link #DIALOG_LOADING}) shows until the page has loaded; links stay in the view.
 */
public class VideoActivity extends FlipboardActivity {
    static final int DIALOG_LOADING = 10;

    WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra("uri");
        String url = videoUrl(uri);
        // A missing extra, or one without "url=", closes the screen.
        if (url == null) {
            finish();
            return;
        }
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new VideoWebViewClient(this));
        webView.setWebChromeClient(new VideoMediaListener(this));
        setContentView(webView);
        showDialog(DIALOG_LOADING);
        webView.loadUrl(url);
    }

    /**
     * The page address after "url=", which may itself hold '&' and '='.
     */
    static String videoUrl(Uri uri) {
        if (uri == null) {
            return null;
        }
        String text = uri.toString();
        int start = text.indexOf("url=");
        return start >= 0 ? text.substring(start + 4) : null;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_LOADING) {
            ProgressDialog dialog = new ProgressDialog(this);
            dialog.setIndeterminate(true);
            dialog.setMessage(getString(R.string.loading));
            return dialog;
        }
        // Other ids go to the framework's default handling.
        return super.onCreateDialog(id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // webView stays null when onCreate closed the screen before building it.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Same null case as in onPause; the web view is destroyed before the activity's own
        // teardown.
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public String getPageName() {
        return "video";
    }
}

package flipboard.gui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The app's web view for articles: scripts and page storage on, pages fitted to the width. The
 * scheme sets say how a link is treated (see {@code FlipboardWebViewClient}): supported schemes
 * go through the app's own handling, external ones are handed to another app, and the app's own
 * scheme with one of its hosts opens inside the app.
 */
public class FLWebView extends WebView {
    /**
     * The sets are unmodifiable, so adding or removing throws UnsupportedOperationException.
     * Lookups are case-sensitive: "HTTP" is not in supportedSchemes.
     */
    public static final Set<String> supportedSchemes = set("http", "https", "flipmag", "flipboard", "mailto", "about", "data");
    public static final Set<String> externalSchemes = set("market", "tel", "sms", "smsto", "geo", "intent");
    public static final Set<String> flipboardSchemes = set("flipboard");
    public static final Set<String> flipboardHosts = set("showSection");

    public FLWebView(Context context) {
        super(context);
        setUp();
    }

    public FLWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setUp() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport with overview mode lays pages out at their own viewport width and starts
        // them zoomed out to fit the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
    }

    private static Set<String> set(String... values) {
        return Collections.unmodifiableSet(new HashSet<>(Arrays.asList(values)));
    }
}

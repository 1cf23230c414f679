/*
 * A WebViewClient for in-app article pages. shouldOverrideUrlLoading routes each navigation. File
 * URLs and unsupported schemes are kept out of the WebView, and external schemes are opened
 * outside it. Flipboard links go to FlipboardUrlHandler. flipmag: and flipboard: bridge URLs are
 * acknowledged to the page script and passed to overridable handlers. mailto: opens an email app,
 * YouTube and Vimeo links open VideoActivity, and other URLs are offered to other apps.
 * shouldInterceptRequest serves flipmag scripts, images and the item's offline-prepared URLs from
 * the DownloadManager cache, counting what it serves in FeedItemFilter. Load errors blank the page
 * and show a toast.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.squareup.okhttp.HttpUrl;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.ToastUtil;
import flipboard.io.Download;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;
import flipboard.service.FeedItemFilter;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.toolbox.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class FlipboardWebViewClient extends WebViewClient {
    public static final Log LOG = Log.getLog("FLWebViewClient");
    /**
     * Uses find(), so a match anywhere in the URL counts: a youtube.com/watch?v= link, or a
     * vimeo.com link that has digits after the slash.
     */
    private static final Pattern videoUrlPattern = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
    /**
     * Tested with matches() against only the last path segment, so a segment such as
     * "flipmag-app.js" qualifies.
     */
    private static final Pattern flipmagScriptPattern = Pattern.compile("flipmag-.*.js");
    public Context context;
    /**
     * Read from the config once at construction; it gates all cache interception.
     */
    private final boolean allowPreloadedContent;
    /**
     * Set to true in the constructor; it gates the error toasts and the blanking of failed pages.
     */
    private boolean showErrorDialogs;
    /**
     * May be null; every use below checks for null first.
     */
    private final FeedItem feedItem;

    public FlipboardWebViewClient(Context context, FeedItem feedItem) {
        this.context = context;
        this.showErrorDialogs = true;
        this.feedItem = feedItem;
        this.allowPreloadedContent = FlipboardManager.instance.getConfigSetting().AllowUsingPreloadedArticleContent;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        boolean handled;

        // Returning true stops the WebView from loading the URL, so file URLs are swallowed.
        if (url.startsWith("file://")) {
            handled = true;
        } else {
            Uri uri = Uri.parse(url);
            // Schemes outside supportedSchemes never load in the WebView. Those in externalSchemes
            // are opened through ViewUtils, and the rest are dropped.
            if (!FLWebView.supportedSchemes.contains(uri.getScheme())) {
                if (FLWebView.externalSchemes.contains(uri.getScheme())) {
                    ViewUtils.openUri(this.context, uri);
                }
                handled = true;
            } else if (FLWebView.flipboardSchemes.contains(uri.getScheme()) && FLWebView.flipboardHosts.contains(uri.getHost())
                    && FlipboardUrlHandler.handleUrl(this.context, uri, getNavFrom(null), null)) {
                handled = true;
            } else if (url.startsWith("flipmag:")) {
                // Tells the page bridge it is ready before handling the action. substring(8)
                // strips the 8-character "flipmag:" prefix.
                webView.loadUrl("javascript:FLBridge.setReady(true);");
                try {
                    handleFlipmagUrl(url.substring(8), uri, webView);
                } catch (UnsupportedEncodingException e) {
                    Log.main.error("%-E", e);
                }
                handled = true;
            } else if (url.startsWith("flipboard:")) {
                webView.loadUrl("javascript:FLBridge.setReady(true);");
                try {
                    // substring(10) strips the 10-character "flipboard:" prefix.
                    handleFlipboardUrl(url.substring(10), uri, webView);
                } catch (UnsupportedEncodingException e) {
                    Log.main.error("%-E", e);
                }
                handled = true;
            } else if (url.startsWith("mailto:")) {
                Intent intent = new Intent("android.intent.action.SENDTO");
                intent.setType("text/html");
                intent.setData(Uri.parse(url));
                if (ViewUtils.canHandleIntent(this.context, intent)) {
                    this.context.startActivity(intent);
                } else {
                    if (this.showErrorDialogs) {
                        // The cast requires the context to be a FlipboardActivity whenever
                        // showErrorDialogs is set; this applies to the toasts in onReceivedError
                        // too.
                        ToastUtil.showError((FlipboardActivity) this.context, this.context.getString(R.string.activity_to_resolve_email_intent_not_found));
                    }
                }
                handled = true;
            } else if (videoUrlPattern.matcher(url).find()) {
                // The original URL is appended unencoded as the url parameter of an flvideo URI.
                Uri videoUri = Uri.parse("flvideo://video?url=" + url);
                Intent videoIntent = new Intent(this.context, VideoActivity.class);
                videoIntent.putExtra("uri", videoUri);
                this.context.startActivity(videoIntent);
                handled = true;
            } else {
                // The chooser is offered last. On success it returns true. If starting it fails,
                // the exception is rethrown in developer mode, and otherwise it is printed and
                // false lets the WebView load the URL itself, as it also does when no intent is
                // built.
                Intent intent = ViewUtils.createChooserIntent(this.context, url, FlipboardManager.instance.appContext.getResources().getString(R.string.view_with_app));
                if (intent != null) {
                    try {
                        this.context.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        if (FlipboardManager.instance.developerMode) {
                            throw new RuntimeException(e);
                        }
                        e.printStackTrace();
                    }
                }
                handled = false;
            }
        }
        return handled;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Both resource loads and page starts are reported to NetworkManager.
        NetworkManager.instance.onUrlRequested(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        NetworkManager.instance.onUrlRequested(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.info("Error code: %d - %s - %s", errorCode, description, failingUrl);
        if (this.showErrorDialogs) {
            // Replaces the failed page with a blank one before choosing the offline or try-later
            // message.
            view.loadUrl("about:blank");
            if (!NetworkManager.instance.isConnected()) {
                ToastUtil.showError((FlipboardActivity) this.context, this.context.getResources().getString(R.string.network_not_available));
            } else {
                ToastUtil.showError((FlipboardActivity) this.context, this.context.getResources().getString(R.string.please_try_again_later));
            }
        }
    }

    public boolean handleFlipmagUrl(String actionAndParams, Uri uri, WebView webView) throws UnsupportedEncodingException {
        // The base version handles nothing; the caller ignores the result and treats the URL as
        // handled either way.
        return false;
    }

    public boolean handleFlipboardUrl(String action, Uri uri, WebView webView) throws UnsupportedEncodingException {
        boolean handled;
        if ("request-app-sign-out".equals(action)) {
            FlipboardManager.instance.signOut((FlipboardActivity) this.context);
            handled = true;
        } else {
            // Any action other than sign-out goes to FlipboardUrlHandler, using the link's own
            // "from" parameter.
            handled = FlipboardUrlHandler.handleUrl(this.context, uri, getNavFrom(uri), null);
        }
        return handled;
    }

    // the "from" query parameter, defaulting to the article detail view
    private static String getNavFrom(Uri uri) {
        // Example: a Uri with ?from=feed gives "feed", while a null Uri or an empty parameter
        // gives "articleDetailView".
        if (uri != null) {
            String from = uri.getQueryParameter("from");
            if (!TextUtils.isEmpty(from)) {
                return from;
            }
        }
        return "articleDetailView";
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView flipmagWebView, String url) {
        WebResourceResponse resourceResponse;
        HttpUrl httpUrl = HttpUrl.parse(url);
        // HttpUrl.parse returns null for anything other than http or https URLs. Those URLs, and
        // all URLs when preloaded content is disabled, take the default path.
        if (httpUrl == null || !allowPreloadedContent) {
            resourceResponse = null;
        } else {
            List<String> pathSegments = httpUrl.pathSegments();
            boolean isFlipmagScript = false;
            if (pathSegments != null && !pathSegments.isEmpty()) {
                // When online, the latest flipmag script URL is remembered. When offline, the
                // request is swapped for the last remembered URL, so a script cached from an
                // earlier page can still be served. With nothing stored, the URL is kept.
                isFlipmagScript = flipmagScriptPattern.matcher(pathSegments.get(pathSegments.size() - 1)).matches();
                if (isFlipmagScript) {
                    if (NetworkManager.instance.isConnected()) {
                        FlipboardManager.instance.prefs.edit().putString("latest_flipmag_url", url).apply();
                    } else {
                        url = FlipboardManager.instance.prefs.getString("latest_flipmag_url", url);
                    }
                }
            }
            // Candidates are flipmag scripts, the item's offline-prepared URLs (checked against
            // the possibly swapped URL), and paths ending in jpg, jpeg, png or gif. The extension
            // check is case-sensitive.
            if (isFlipmagScript || (feedItem != null && feedItem.urlsToPrepareForMinimalOffline != null && feedItem.urlsToPrepareForMinimalOffline.contains(url)) || httpUrl.encodedPath().endsWith("jpg") || httpUrl.encodedPath().endsWith("jpeg") || httpUrl.encodedPath().endsWith("png") || httpUrl.encodedPath().endsWith("gif")) {
                Download download = DownloadManager.instance.requestDownload(url, false, false);
                // Only a download already in the cache is served; otherwise the request goes to
                // the network as usual.
                if (download.isReady()) {
                    long length = download.cacheInfo.getLength();
                    byte[] data = null;
                    try {
                        data = download.cacheInfo.readBytes();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    String encoding = download.cacheInfo.getEncoding();
                    String mime = download.cacheInfo.getMimeType();
                    // An empty or unreadable cache entry falls back to the network.
                    if (length <= 0 || data == null) {
                        resourceResponse = null;
                    } else {
                        AtomicInteger countField;
                        AtomicLong lengthField;

                        // Images are counted by MIME prefix, and everything else by item type.
                        // Example: a text/javascript response for a flipmag item adds 1 to
                        // flipmagCount and its length to flipmagBytes.
                        if (mime == null || !mime.startsWith("image")) {
                            if (feedItem != null && feedItem.isFlipmagItem()) {
                                countField = FeedItemFilter.flipmagCount;
                                lengthField = FeedItemFilter.flipmagBytes;
                            } else if (feedItem != null && feedItem.isRssItem()) {
                                countField = FeedItemFilter.rssCount;
                                lengthField = FeedItemFilter.rssBytes;
                            } else {
                                countField = FeedItemFilter.otherCount;
                                lengthField = FeedItemFilter.otherBytes;
                            }
                        } else {
                            countField = FeedItemFilter.imageCount;
                            lengthField = FeedItemFilter.imageBytes;
                        }
                        countField.incrementAndGet();
                        lengthField.addAndGet(length);
                        resourceResponse = new WebResourceResponse(mime, encoding, new ByteArrayInputStream(data));
                    }
                } else {
                    resourceResponse = null;
                }
                // The download requested above is released on both the ready and the not-ready
                // path.
                download.release();
            } else {
                resourceResponse = null;
            }
        }
        // A null response defers to WebViewClient's default, which returns null and lets the
        // WebView fetch the resource itself.
        return resourceResponse == null ? super.shouldInterceptRequest(flipmagWebView, url) : resourceResponse;
    }
}

package flipboard.gui.item;

import android.content.Context;
import android.widget.LinearLayout;

import flipboard.activities.DetailActivity;
import flipboard.app.R;
import flipboard.gui.FLWebView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardWebViewClient;

/**
 * A detail page that shows a web page: the item's toolbar over an {@link FLWebView} whose links
 * go through the app's {@link FlipboardWebViewClient}. Made for an item it loads the item's
 * source; made without one the host loads a URL or HTML into {@link #webView}. Back walks the
 * page's history first ({@link #goBack}).
 */
public class WebDetailView extends DetailView {
    public final FLWebView webView;
    final FeedItem item;

    public WebDetailView(Context context) {
        // Without an item, getItem returns null and nothing loads.
        this(context, null);
    }

    public WebDetailView(Context context, FeedItem item) {
        // Loads the item's source at once; a null item or a null source loads nothing.
        this(context, item, item != null ? item.sourceURL : null);
    }

    /**
     * A page for the item that starts on {@code url} (none when null).
     */
    WebDetailView(Context context, FeedItem item, String url) {
        super(context);
        this.item = item;
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        FLToolbar toolbar = new FLToolbar(context);
        toolbar.setId(R.id.toolbar);
        column.addView(toolbar, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelSize(R.dimen.action_bar_height)));
        webView = new FLWebView(context);
        // A subclass may replace this client before its first load, which is why it passes a null
        // URL here.
        webView.setWebViewClient(new FlipboardWebViewClient(context, item));
        // Height 0 with weight 1: the web view takes whatever height the toolbar leaves.
        column.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The social bar needs a DetailActivity host; in any other host the toolbar stays unset.
        if (context instanceof DetailActivity) {
            DetailActivity.setupSocialBar(this, item, (DetailActivity) context);
        }
        // Loading comes last, once the client and views exist.
        if (url != null) {
            loadUrl(url);
        }
    }

    public FLWebView getWebView() {
        return webView;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    /**
     * Goes one page back in the web view's history.
     *
     * @return false when there is no page to go back to
     */
    public boolean goBack() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public FeedItem getItem() {
        return item;
    }
}

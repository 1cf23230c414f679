package flipboard.gui.item;

import android.content.Context;
import android.webkit.WebView;

import flipboard.model.FeedItem;
import flipboard.util.FlipboardWebViewClient;

/**
 * The flipmag's web client: the app's link handling, and the flipmag hears when its page has
 * loaded.
 */
final class FlipmagDetailView$1 extends FlipboardWebViewClient {
    final FlipmagDetailView owner;

    FlipmagDetailView$1(FlipmagDetailView owner, Context context, FeedItem item) {
        super(context, item);
        this.owner = owner;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        owner.onPageLoaded();
    }
}

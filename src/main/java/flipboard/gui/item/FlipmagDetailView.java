package flipboard.gui.item;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.webkit.WebView;

import flipboard.app.flipping.FlipPage;
import flipboard.model.FeedItem;
import flipboard.util.FlipboardWebViewClient;
import flipboard.util.Log;

import rx.Observable;
import rx.subjects.AsyncSubject;

/**
 * A magazine-style article (the item's {@code sourceMagazineURL}) read a page at a time: a page is
 * one screen of the article, the page in front is the one the article is scrolled to. Ads go in as
 * views over the page they belong to ({@link #adViews}, by page index; the host adds them), shown
 * only while that page is in front. {@link #getPageLoadObservable} emits this view once the
 * article has loaded, also to late subscribers.
 */
public class FlipmagDetailView extends WebDetailView implements FlipPage {
    static final Log log = Log.getLog("flipmag");

    public final SparseArray<View> adViews = new SparseArray<>();
    public final PageCounter pageCounter = new PageCounter();
    private final AsyncSubject<FlipmagDetailView> pageLoad = AsyncSubject.create();
    /**
     * Written on the main thread by measurePages and read on any thread, hence volatile. Until the
     * first measure the article counts as one page.
     */
    private volatile int articlePages = 1;
    private volatile int frontPage;

    public FlipmagDetailView(Context context, FeedItem item, String partnerId) {
        // No URL here, so the base does not start loading before the flipmag's own client is
        // installed below.
        super(context, item, null);
        // Replaces the base's client so that a finished load reaches onPageLoaded.
        webView.setWebViewClient(new FlipmagWebViewClient(this, context, item));
        webView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // A scroll can change the page in front, so the ads are re-shown after measuring.
                measurePages();
                showAdsOfCurrentPage();
            }
        });
        webView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // A new height changes how many screens the article fills.
                measurePages();
            }
        });
        loadUrl(item.sourceMagazineURL);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The index of the page in front, from 0.
     */
    public int getCurrentPage() {
        // Clamped to the last page. For example, frontPage 5 with 3 pages gives 2.
        return Math.min(frontPage, getPageCount() - 1);
    }

    /**
     * The number of pages: the screens the article fills (at least one) and the extra pages.
     */
    public int getPageCount() {
        return articlePages + pageCounter.extraPages;
    }

    /**
     * Measures the article's pages and the one in front again. The web view may only be asked on
     * the main thread, so the pages are measured there (on layout, scroll and load) and the
     * counts above may be read on any thread.
     */
    final void measurePages() {
        int height = webView.getHeight();
        // getContentHeight is in CSS pixels; multiplying by density gives screen pixels, the unit
        // of the view height.
        float contentHeight = webView.getContentHeight() * getResources().getDisplayMetrics().density;
        // Example: content 2500 px in a 1000 px view gives ceil(2.5) = 3 pages. Before layout the
        // height is 0, which gives one page and avoids dividing by zero.
        articlePages = height > 0 ? Math.max(1, (int) Math.ceil(contentHeight / height)) : 1;
        // Integer division: scrollY 1999 with height 1000 is page 1.
        frontPage = height > 0 ? webView.getScrollY() / height : 0;
    }

    /**
     * The page that comes after the one in front, or the last page when it is in front.
     */
    public int getNextViewIndex() {
        // With 3 pages and page 2 in front, this stays 2.
        return Math.min(getCurrentPage() + 1, getPageCount() - 1);
    }

    public Observable<FlipmagDetailView> getPageLoadObservable() {
        return pageLoad.asObservable();
    }

    final void onPageLoaded() {
        log.debug("flipmag loaded: %s", getItem().id);
        measurePages();
        // An AsyncSubject emits its last value only on completion, and then to every later
        // subscriber too. After completion, further loads emit nothing.
        pageLoad.onNext(this);
        pageLoad.onCompleted();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // the host files the view under its page right after adding it
        post(new Runnable() {
            @Override
            public void run() {
                showAdsOfCurrentPage();
            }
        });
    }

    final void showAdsOfCurrentPage() {
        int currentPage = getCurrentPage();
        for (int i = 0; i < adViews.size(); i++) {
            // Only the ad keyed to the front page is shown; every other ad is GONE.
            adViews.valueAt(i).setVisibility(adViews.keyAt(i) == currentPage ? VISIBLE : GONE);
        }
    }

    /**
     * The flipmag's web client: the app's link handling, and the flipmag hears when its page has
     * loaded.
     */
    static final class FlipmagWebViewClient extends FlipboardWebViewClient {
        final FlipmagDetailView owner;

        FlipmagWebViewClient(FlipmagDetailView owner, Context context, FeedItem item) {
            super(context, item);
            this.owner = owner;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Runs on every finished page load, also on navigations within the article.
            owner.onPageLoaded();
        }
    }

    /**
     * Counts the pages a flipmag has beyond those of its article, such as the end card the detail
     * reader appends after it.
     */
    public static final class PageCounter {
        /**
         * Added to the article's pages in getPageCount.
         */
        int extraPages;

        public void incrementPageCount() {
            extraPages++;
        }
    }
}

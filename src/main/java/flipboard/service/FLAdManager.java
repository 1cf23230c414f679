package flipboard.service;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.app.FlipboardApplication;
import flipboard.io.NetworkManager;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.toolbox.ObserverList;
import flipboard.util.AdComparator;
import flipboard.util.AdExtractor;
import flipboard.util.AdLoader;
import flipboard.util.Log;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * The ads of one section or one item's detail pages. It counts the pages and items the reader has
 * gone through since the last ad, asks the server for ads, loads each through {@link AdLoader}
 * (native and full page ad SDKs; an ad that fails to load becomes "no-ad"), takes the best one and
 * tells its observers with AD_RECEIVED. A full page ad waits until a page asks for it
 * ({@link #isAdReady()}, {@link #getAdForPage(int, Object)}). Clicks, impressions and other
 * metrics go to the server and to the ad's tracking URLs.
 */
public class FLAdManager extends ObserverList<FLAdManager, FLAdManager.Message, Ad> {
    public static final Log log = Log.getLog("ad");

    public enum Message {
        AD_RECEIVED
    }

    public enum ImpressionEvent {
        IMPRESSION
    }

    /**
     * The server's reply to an ad query.
     */
    public static class AdReply {
        public boolean success;
        public List<Ad> ads;
    }

    final String sectionId;
    final FeedItem item;
    /**
     * Sent with each ad query; back to 0 when a page shows an ad.
     */
    public int pagesSinceLastAd;
    /**
     * Counted from viewed pages; not sent with the query.
     */
    public int itemsSinceLastAd;
    /**
     * The last native ad received that no page has shown yet.
     */
    public Ad unseenNativeAd;
    /**
     * While set, requestAds sends no new query.
     */
    private Ad pendingFullPageAd;
    /**
     * -1 until a page is known.
     */
    private int currentPage = -1;
    /**
     * False until start or refreshAds; while false, requestAds sends no query.
     */
    private boolean started;
    /**
     * Set while a query and its loading run, so only one runs at a time. Every way a request ends
     * clears it.
     */
    private boolean requesting;

    FLAdManager(String sectionId, FeedItem item) {
        this.sectionId = sectionId;
        this.item = item;
    }

    public static FLAdManager forSection(String sectionId) {
        return new FLAdManager(sectionId, null);
    }

    /**
     * A manager for the detail pages of {@code item} in the section.
     */
    public static FLAdManager create(String sectionId, FeedItem item) {
        return new FLAdManager(sectionId, item);
    }

    /**
     * Starts counting at {@code page} and asks for the first ad.
     */
    public synchronized void start(int page, int pagesSinceLastAd) {
        this.currentPage = page;
        this.pagesSinceLastAd = pagesSinceLastAd;
        started = true;
        // Java monitors are reentrant, so requestAds can take this lock again here.
        requestAds();
    }

    /**
     * Drops the ads held and starts again at {@code page}.
     */
    public void reset(int page, int pagesSinceLastAd) {
        synchronized (this) {
            pendingFullPageAd = null;
            unseenNativeAd = null;
            // Items are zeroed here; pages take the given value in start.
            itemsSinceLastAd = 0;
        }
        start(page, pagesSinceLastAd);
    }

    /**
     * Drops the ads held; with {@code restart} false the manager stays stopped until started.
     */
    public void reset(int page, boolean restart) {
        if (restart) {
            reset(page, pagesSinceLastAd);
        } else {
            // Stops without a query; both counts are kept.
            synchronized (this) {
                pendingFullPageAd = null;
                unseenNativeAd = null;
                currentPage = page;
                started = false;
            }
        }
    }

    /**
     * The page now on screen; -1 with {@code visible} false when none is.
     */
    public synchronized void setVisiblePage(int page, boolean visible) {
        currentPage = page;
        if (!visible) {
            // Hiding stops queries until start or refreshAds; becoming visible again doesn't
            // restart them.
            started = false;
        }
    }

    public synchronized void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * A flip to {@code page}: one more page since the last ad.
     */
    public void onPageChanged(int page) {
        synchronized (this) {
            // The same page again is not a flip and is not counted.
            if (page == currentPage) {
                return;
            }
            currentPage = page;
            pagesSinceLastAd++;
        }
        requestAds();
    }

    /**
     * The page is about to show: asks for an ad ahead of it when none is waiting.
     */
    public void onPageWillShow(int page) {
        // Read without the lock; requestAds checks it again under the lock.
        if (pendingFullPageAd == null) {
            requestAds();
        }
    }

    /**
     * A page was shown; {@code adSeen} is the ad on it, if any, which starts the count again.
     */
    public void onPageShown(int page, Ad adSeen, int itemsOnPage) {
        onPageViewed(page, adSeen, itemsOnPage);
    }

    /**
     * A page of the feed was viewed with {@code itemsOnPage} items; an ad on it starts the counts
     * again and is recorded as seen.
     */
    public void onPageViewed(int page, Ad adSeen, int itemsOnPage) {
        synchronized (this) {
            currentPage = page;
            if (adSeen != null) {
                // Example: 3 pages and 12 items since the last ad, then a page with an ad: both go
                // back to 0. A page without one adds 1 page and its items.
                pagesSinceLastAd = 0;
                itemsSinceLastAd = 0;
                // Only the native ad now waiting is cleared; seeing a different ad leaves it for a
                // later page.
                if (unseenNativeAd == adSeen) {
                    unseenNativeAd = null;
                }
            } else {
                pagesSinceLastAd++;
                itemsSinceLastAd += itemsOnPage;
            }
        }
    }

    /**
     * Asks again for ads from {@code page} on; {@code force} drops the waiting ad first.
     */
    public void refreshAds(int page, boolean force) {
        synchronized (this) {
            currentPage = page;
            if (force) {
                // Without force, a waiting ad blocks the new query in requestAds.
                pendingFullPageAd = null;
            }
            started = true;
        }
        requestAds();
    }

    public synchronized boolean isAdReady() {
        return pendingFullPageAd != null;
    }

    /**
     * Hands out the waiting full page ad for the pages after {@code currentViewIndex}, or null
     * when none waits.
     */
    public synchronized AdResult getAdForPage(int currentViewIndex, Object header) {
        Ad ad = pendingFullPageAd;
        if (ad == null) {
            return null;
        }
        // Each ad is handed out once; later calls give null until another loads.
        pendingFullPageAd = null;
        // Only the first asset is used.
        Ad.Asset asset = ad.assets != null && !ad.assets.isEmpty() ? ad.assets.get(0) : null;
        return new AdResult(ad, asset);
    }

    /**
     * Queries the server for the section's ads and loads them; the best loaded one is handed on.
     */
    void requestAds() {
        synchronized (this) {
            // One query at a time, and none while a full page ad waits; a waiting native ad does
            // not block.
            if (!started || requesting || pendingFullPageAd != null) {
                return;
            }
            requesting = true;
        }
        // pages_since_last_ad is read when the query is sent; item_id is null for a section's
        // manager.
        FlipboardManager.instance.getFlap().get("v1/flint/showAds/{uid}",
                Flap.params("section_id", sectionId, "pages_since_last_ad", String.valueOf(pagesSinceLastAd),
                        "item_id", item != null ? item.id : null),
                AdReply.class, new FlapCallback() {
                    @Override
                    public void notifySuccess(Object result) {
                        List<Ad> ads = ((AdReply) result).ads;
                        if (ads == null || ads.isEmpty()) {
                            // An empty reply ends the request without telling observers.
                            requesting = false;
                            return;
                        }
                        // No observeOn is set, so observers of AD_RECEIVED must not assume the
                        // main thread.
                        Observable.from(ads)
                                .flatMap(new AdLoader())
                                .toSortedList(new AdComparator(ads))
                                .map(new AdExtractor())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new Subscriber<Object>() {
                                    @Override
                                    public void onNext(Object o) {
                                        onAdLoaded((Ad) o);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Error and completion both clear requesting, so a later
                                        // page can ask again.
                                        requesting = false;
                                        log.info("ads failed to load: %s", e);
                                    }

                                    @Override
                                    public void onCompleted() {
                                        requesting = false;
                                    }
                                });
                    }

                    @Override
                    public void notifyFailure(String message) {
                        requesting = false;
                        log.info("ad query failed: %s", message);
                    }
                });
    }

    void onAdLoaded(Ad ad) {
        // A no-ad is logged and dropped; observers hear nothing.
        if (ad.isNoAd()) {
            log.info("no fill for section %s", sectionId);
            return;
        }
        synchronized (this) {
            // A newer native ad replaces the unseen one; a full page ad replaces the waiting one.
            if (ad.isNative()) {
                unseenNativeAd = ad;
            } else {
                pendingFullPageAd = ad;
            }
        }
        // Observers are told outside the lock, so they can call back into this manager.
        notifyObservers(Message.AD_RECEIVED, ad);
    }

    /**
     * The size an ad page gets before its view is laid out: the screen's.
     */
    public static Point getDefaultAdSize() {
        DisplayMetrics metrics = FlipboardApplication.instance.getResources().getDisplayMetrics();
        // Width and height in pixels from the display metrics.
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Records a click on an ad: its click value goes to the server and each tracking URL is called.
     */
    public static void trackClick(String clickValue, List<String> trackingUrls) {
        submitMetric(clickValue);
        callTrackingUrls(trackingUrls);
    }

    public static void trackImpression(String impressionValue, ImpressionEvent event, List<String> trackingUrls) {
        if (impressionValue != null) {
            // The event is sent in lower case, e.g. IMPRESSION as "impression". A null value sends
            // nothing, but the tracking URLs are still called.
            FlipboardManager.instance.getFlap().post("v1/flint/metric/{uid}",
                    Flap.params("value", impressionValue, "event", event.name().toLowerCase()),
                    flipboard.model.FLObject.class, null);
        }
        callTrackingUrls(trackingUrls);
    }

    /**
     * Sends one of an ad's metric values (such as a flip of it) to the server.
     */
    public static void submitMetric(String metricValue) {
        if (metricValue != null) {
            // Passes no callback, so nothing here hears whether it arrived.
            FlipboardManager.instance.getFlap().post("v1/flint/metric/{uid}", Flap.params("value", metricValue),
                    flipboard.model.FLObject.class, null);
        }
    }

    static void callTrackingUrls(List<String> trackingUrls) {
        if (trackingUrls == null) {
            return;
        }
        for (String url : trackingUrls) {
            // Each call is enqueued and not retried; a failure is only logged.
            NetworkManager.instance.httpClient.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    log.info("tracking call failed: %s", request.urlString());
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    // The body is closed so OkHttp can release the connection; its content is not
                    // needed.
                    response.body().close();
                }
            });
        }
    }

    /**
     * Opens what an ad links to, in the app when it is one of its links, else in another app.
     */
    public static void handleClick(Context context, Section section, Ad ad, String url) {
        if (url == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        // In-app links come first; only what the app can't handle goes to another app.
        if (!FlipboardUrlHandler.handleUrl(context, uri, "ad", null)) {
            try {
                // NEW_TASK lets a context that is not an activity start it.
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                // With no app for the link it is only logged; the user sees nothing.
                log.info("no app for ad link %s", url);
            }
        }
    }
}

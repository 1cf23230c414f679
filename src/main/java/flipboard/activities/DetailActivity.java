/*
 * Shows feed items full screen, either as one page or as a flip view of neighbouring items from a
 * list of ids. onCreate picks the first page. Flip events then drive handleFlip and loadMorePages,
 * which move the current item, log usage and grow the flip view toward the edge being approached,
 * while a flip-finished handler trims it. refreshAds and insertAdPage keep an ad manager per item
 * and place ads into flipmag pages, and metering adds interstitial or roadblock pages. Time spent
 * and flip counts accumulate across pause, resume and child activities and are returned to the
 * caller in finish.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import flipboard.abtest.ExperimentFlags;
import flipboard.analytics.UsageEvents;
import flipboard.analytics.UsageReporter;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipPageView;
import flipboard.app.flipping.FlipUtil;
import flipboard.app.flipping.FlipView;
import flipboard.gui.Interstitial;
import flipboard.gui.RoadBlock;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.DetailItemView;
import flipboard.gui.item.DetailView;
import flipboard.gui.item.Flipmag2DetailView;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.ImageDetailItemView;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionEvent;
import flipboard.gui.section.SectionFragment;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.Ad;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.AdResult;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemFilter;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.AccessType;
import flipboard.util.PerfTracker;
import flipboard.util.SocialActions;
import flipboard.util.VideoUtil;
import flipboard.util.YouTubeHelper;
import flipboard.widget.FlipboardWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Show DetailViews for different types of FeedItems.
 */
public class DetailActivity extends FeedActivity {
    public static final Log log = Log.getLog("detail-tab");
    public static final String EXTRA_RESULT_ACTIVE_TIME = "extra_result_active_time";
    public static final String EXTRA_RESULT_ITEM_ID = "extra_result_item_id";
    public static final String EXTRA_RESULT_IS_FLIPMAG = "extra_result_is_flipmag";
    public static final String EXTRA_FROM_INSIDE_ITEM = "fromInsideitem";
    private static final String STATE_FLIPCOUNT = "extra_flipcount";
    public static final String STATE_CURRENT_ITEM = "extra_current_item";
    public static final String STATE_ITEM_JSON = "state_item_json";
    public static final int REQUEST_CODE_FOR_RESULT = 101;
    /**
     * finish always sets this result code, whatever happened in the activity.
     */
    public static final int RESULTCODE_CANT_FIND_DETAIL = 3;
    /**
     * Read from the intent and written back in finish, so the count of pages since an ad carries
     * from one detail activity to the next.
     */
    public static final String EXTRA_PAGES_SINCE_LAST_AD = "pages_since_last_ad";

    /**
     * Navigation source from the intent, reported as nav_from on item enter and viewed events.
     */
    String source;
    /**
     * Ids of the items the user can flip through, in order. loadMorePages takes neighbours from it
     * by position. An empty list with no flipmag means a single page.
     */
    private List<String> itemIds;
    /**
     * Item whose page is current. handleFlip replaces it when a flip lands on another item; ads,
     * saved state and the result intent all read it.
     */
    FeedItem currentItem;
    /**
     * Set only on the single-page path, where onBackPressed uses it to reach a web view's history.
     */
    private FlipPage currentDetailView;
    /**
     * True when the activity shows one page without a flip view. It also selects which touch
     * handling dispatchTouchEvent applies.
     */
    private boolean singlePage;
    private boolean isPrivacyPolicy;
    private boolean isTermsOfUse;

    private boolean isForgetUsernamePassword;

    private Section originSection;
    private String flipboardButtonTitle;

    /**
     * True if viewing a flipmag.
     */
    private boolean isFlipmag;
    private boolean launchedBySStream;
    private boolean openedFromSectionFragment;
    private boolean finishWithFade;
    /**
     * Flips counted outside the current flip view, from restored state and from child activity
     * results. finish and onSaveInstanceState add flipView.flipCount to it.
     */
    private int flipCount;
    /**
     * Most recently created web detail view; dispatchTouchEvent, onPause, onResume and onDestroy
     * act on it.
     */
    private WebDetailView webDetailView;
    /**
     * Image URL of a single-image page. When it is set and there is no feed item, the toolbar
     * offers a save-image item.
     */
    String imageUrl;
    /**
     * elapsedRealtime at the last resume or logged view, marking the start of the span not yet
     * added to timeSpentMillis.
     */
    long resumeTime;
    /**
     * Time on the current item from spans already closed by onPause. logItemTimeSpent adds the
     * open span and resets this to 0.
     */
    long timeSpentMillis;

    /**
     * Most fingers seen since the last ACTION_DOWN. A pinch closes the activity only if this never
     * went above two.
     */
    int maxPointerCount;
    /**
     * Finger distance when a two-finger pinch started, 0 when no pinch is in progress;
     * pinchDistance holds the latest distance.
     */
    private double pinchStartDistance;
    private double pinchDistance;
    /**
     * True only when the feed item is metered and its content service matches the section's. It
     * adds interstitial and roadblock pages and keeps the smaller page limits.
     */
    boolean isMeteringEnabled;

    /**
     * Pages added to the flip view, counting the first page and each neighbour but not metering
     * pages. handleFlip loads more only while this is at most maxExtraPages, and the flip-finished
     * handler removes pages while it is above that limit.
     */
    int extraPagesAdded;
    /**
     * How close to the forward edge, in pages, a flip may get before a neighbour is loaded: 1 by
     * default, 2 with a large heap and no metering.
     */
    int edgePageThreshold = 1;
    /**
     * Limit on extraPagesAdded: 3 by default, 5 with a large heap and no metering.
     */
    int maxExtraPages = 3;
    /**
     * Set once the flipmag's last page is shown. It is sent as success with the next item_viewed
     * event and then cleared.
     */
    boolean pageNavigated = false;
    /**
     * Flips within the current item, starting at 1; logItemTimeSpent reports it and resets it.
     */
    int flipCountSinceView = 1;
    /**
     * Guards creating and replacing adManager and adListener, because refreshAds is called from
     * computation threads.
     */
    private final Object adLock = new Object();
    FLAdManager adManager;
    private Observer<FLAdManager, FLAdManager.Message, Ad> adListener;
    /**
     * The ad insertAdPage placed on each flipmag page index. It is reported to the ad manager
     * again whenever that page is shown.
     */
    SparseArray<Ad> adsByPage = new SparseArray<Ad>();

    /**
     * Pages since an ad was shown. It is copied from the ad manager after each reported page and
     * handed to the next manager and to the caller.
     */
    int pagesSinceLastAd;
    FlipView flipView;
    /**
     * Active time reported back by started activities through onActivityResult; finish adds it to
     * this activity's own active time.
     */
    private long accumulatedActiveTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // super.onCreate may already have finished the activity, in which case nothing here is set
        // up.
        if (isFinishing()) {
            return;
        }

        Bundle extras = getIntent().getExtras();
        // With no section and at most one extra there is nothing to show, so the activity closes
        // at once.
        if (section == null && extras.size() <= 1) {
            Log.main.info("exiting, no section present");
            finish();
            return;
        }

        detailMode = true;
        // A missing extra reads as 0, so a launch without it starts the ad count from zero.
        pagesSinceLastAd = extras.getInt(EXTRA_PAGES_SINCE_LAST_AD);

        boolean isWidgetLaunch = extras.getBoolean("extra_opened_from_widget", false);
        // launchedFromApp stays true once set; otherwise it becomes true unless the launch came
        // from the widget.
        launchedFromApp = launchedFromApp || !isWidgetLaunch;
        openedFromSectionFragment = extras.getBoolean("extra_opened_from_section_fragment", false);

        isMeteringEnabled = feedItem != null && feedItem.meteringEnabled && feedItem.contentService != null
                && feedItem.contentService.equals(section.descriptor.service);

        // maxMemory is in bytes, and 300 * 1024 * 1024 is 314,572,800. A 512 MB heap limit
        // qualifies for the larger thresholds; a 256 MB limit does not.
        if (Runtime.getRuntime().maxMemory() > 300 * 1024 * 1024 && !isMeteringEnabled) {
            // Devices with more memory can pull in more content at a time.
            edgePageThreshold = 2;
            maxExtraPages = 5;
        }

        // Initialize itemIds
        String[] ids = extras.getStringArray("extra_item_ids");
        itemIds = ids != null ? Arrays.asList(ids) : new ArrayList<String>(0);

        // Initialize the current item ID
        String currentId;
        // A saved id wins over the intent's, so a recreated activity reopens the item that was
        // current, not the one it was launched with.
        if (savedInstanceState != null && savedInstanceState.containsKey(STATE_CURRENT_ITEM)) {
            currentId = savedInstanceState.getString(STATE_CURRENT_ITEM);
        } else {
            currentId = extras.getString(STATE_CURRENT_ITEM);
        }

        // Initialize current item
        if (section != null) {
            // Find the item in the section.
            currentItem = section.getItemByIdString(currentId);
            currentItem = FeedItemFilter.filter(currentItem);
            // If the section no longer holds the item, the JSON saved in onSaveInstanceState
            // restores it. The item is then added back to the section so later lookups by id find
            // it.
            if (currentItem == null && savedInstanceState != null) { // See if instance state was saved.
                final String json = savedInstanceState.getString(STATE_ITEM_JSON);
                if (json != null) {
                    currentItem = JsonUtils.fromString(json, FeedItem.class);
                    if (section != null && currentItem != null) {
                        section.addItems(Collections.singletonList(currentItem));
                    }
                }
            }
            // Launched from outside the app, for example from the widget; here the section's items
            // are also loaded.
            if (!launchedFromApp) {
                if (isWidgetLaunch) {
                    FlipboardWidgetManager.trackWidgetTap(getIntent(), section.descriptor.remoteid, currentId, currentItem);
                    if (FlipboardManager.instance.getConfigSetting().WidgetLogoHintEnabled) {
                        FlipboardManager.instance.handleWidgetLogoHint();
                    }
                }
                section.ensureItemsLoaded();
            }
        }
        source = extras.getString("source");
        FeedItem item = currentItem;
        if (currentItem == null) {
            // Log with a non-null item id even when the item couldn't be found.
            item = new FeedItem("synthetic-client-unknown-item-type");
            item.id = currentId;
        }
        // Logged before any view is chosen, so the read mark and enter event are sent even when no
        // view can be built and the activity exits below.
        markItemRead(item, section);
        logItemEntered(item, section, source);

        FlipPage view = null;

        // Metering
        MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, feedItem);
        // A metered item the user may not access gets a single roadblock page instead of any
        // content.
        if (isMeteringEnabled && accessType == MeteringHelper.AccessType.NONE) {
            RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
            roadBlock.setService(feedItem.contentService);
            view = new FlipPageView(roadBlock);
            singlePage = true;
        } else {
            // section_fetch_new marks the activity as waiting; with no feed item, this selects the
            // loading branch below.
            if (extras.getBoolean("section_fetch_new", false)) {
                waitingForSection = true;
            }

            launchedBySStream = extras.getBoolean("launched_by_sstream", false);
            if (launchedBySStream) {
                flipboardButtonTitle = extras.getString("extra_flipboard_button_title");
                String originSectionId = this.getIntent().getStringExtra("extra_origin_section_id");
                // An sstream launch needs an origin section. It is the named section from the
                // user, created and added if missing, or the current section when no id is given.
                if (originSectionId != null) {
                    originSection = flipboardManager.user.getSection(originSectionId);
                    if (originSection == null) {
                        originSection = new Section(originSectionId, null, null, null, false);
                        flipboardManager.user.addSection(originSection, true, true, "sstream");
                    }
                } else {
                    originSection = section;
                }
            }

            // A bare image URL or a web URL from the intent gets a single page built from the
            // bundle.
            if (extras.containsKey("detail_image_url")) {
                view = createDetailViewFromBundle(extras);
                singlePage = true;
            } else if (extras.containsKey("detail_open_url")) {
                view = createDetailViewFromBundle(extras);
                String url = getIntent().getExtras().getString("detail_open_url");
                if (url != null) {
                    String type = null;
                    // The URL is compared with the configured terms of use and privacy policy URLs
                    // by equality, and with the account help URL by prefix. A match logs a
                    // firstlaunch enter event here; onDestroy logs the matching exit event.
                    if (url.equals(FlipboardManager.instance.getConfigSetting().TermsOfUseURLString)) {
                        isTermsOfUse = true;
                        type = "tos";
                    } else if (url.equals(FlipboardManager.instance.getConfigSetting().PrivacyPolicyURLString)) {
                        isPrivacyPolicy = true;
                        type = "privacy_policy";
                    } else if (url.startsWith(FlipboardManager.instance.getConfigSetting().AccountHelpURLString)) {
                        isForgetUsernamePassword = true;
                        type = "forget_username_pwd";
                    }
                    if (type != null) {
                        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
                                .set(UsageEvent.CommonEventData.type, type)
                                .submit();
                    }
                }
                singlePage = true;
            } else if (feedItem == null && waitingForSection) {
                if (section == null) {
                    UsageReporter.logEvent(UsageEvent.EventAction.unwanted,
                            "DetailActivity_section_null_from_sstream");
                    waitingForSection = false; // Reset flag
                } else {
                    section.addObserver(new DetailActivity$18(this));
                    section.fetch(true, null, null);
                    loadingView = new DetailLoadingPage(this, this);
                    loadingView.startLoading();
                    view = new FlipPageView(loadingView);
                    singlePage = true;
                }
            } else {
                if (currentItem == null) {
                    view = null;
                } else {
                    view = createDetailViewForItem(currentItem);

                    // Metering
                    MeteringHelper.trackItemView(DetailActivity.this, currentItem);
                    // A flipmag always gets a flip view, even with no other item ids. This lets
                    // the end card be added as a page, and lets the ad code run, since it returns
                    // early without flipView.
                    singlePage = itemIds.isEmpty() && !isFlipmag;
                }
            }
        }

        // No view and nothing to wait for means there is nothing to show; a widget launch goes
        // home instead of back.
        if (view == null && !waitingForSection) {   //Somehow we can't find a fitting DetailView..
            Log.main.info("exiting, can't find a fitting detailview");
            UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "DetailActivity_item_null");
            if (isWidgetLaunch) {
                finishToHome();
            } else {
                finish();
            }
        } else {
            if (!singlePage) {
                flipView = new DetailActivity$1(this, this, FlipboardApplication.instance.getFlipMode());
                // Don't have a flip-to-refresh animation in the detail view.
                flipView.setShouldHaveFlipToRefresh(false);

                // Flip-will-complete events go to handleFlip, and flip-finished events trim
                // surplus pages. Both are handled on the main thread and only while the activity
                // lives.
                flipView.flipEvents.filterEvents(new FlipUtil.Message[]{
                        FlipUtil.Message.FLIP_WILL_COMPLETE, FlipUtil.Message.FLIP_FINISHED})
                        .compose(LifecycleTransformers.bindActivity(DetailActivity.this))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(new DetailActivity$11(this)).subscribe();

                // Index -1 appends; loadMorePages uses the same convention for forward neighbours.
                flipView.addPage(-1, view, null);
                DetailActivity.this.setupFlipView(flipView);

                // The end card needs the experiment flag, app support and the config switch. The
                // item's more-stories section is looked up, or created and added to the user, then
                // observed and fetched.
                if (ExperimentFlags.experiment186Enabled && FlipboardApplication.instance.supportsItemEndPage()
                        && FlipboardManager.instance.getConfigSetting().EnableItemEndPage) {
                    // Try to add a partner end card to the flip view.
                    FeedSectionLink link = currentItem.getMoreStoriesSectionLink();
                    if (link != null && !TextUtils.isEmpty(link.remoteid)) {
                        Section epNextSection = FlipboardManager.instance.user.getSection(link.remoteid);
                        if (epNextSection == null) {
                            epNextSection = new Section(link);
                            FlipboardManager.instance.user.addSection(epNextSection, true, true, "item_end_page");
                        }

                        epNextSection.addObserver(new DetailActivity$17(this, link));
                        epNextSection.fetch(true, null, null);
                    }
                }

                // The first page counts toward maxExtraPages.
                extraPagesAdded++;

                // Add next and prev detail views lazily
                DetailActivity$12 addNextAndPrevItemsRunnable = new DetailActivity$12(this);
                // The first neighbour on each side is built 300 ms after onCreate, not during it.
                FlipboardManager.instance.postDelayed(300L, addNextAndPrevItemsRunnable);
                setContentView(flipView);
            } else {
                currentDetailView = view;
                if (view != null) {
                    setContentView(view.getView());
                }
            }

            // Ads are set up only for a feed item shown in a flip view. The first chain builds the
            // ad manager off the main thread. The second does ad bookkeeping on every idle and
            // will-complete event, and after an idle event inserts an ad page on the main thread.
            if (feedItem != null && flipView != null) {
                final int currentViewIndex = flipView.getCurrentViewIndex();
                rx.Observable.just((Object) null).compose(LifecycleTransformers.bindActivity(DetailActivity.this))
                        .observeOn(rx.schedulers.Schedulers.computation())
                        .doOnNext(new DetailActivity$13(this, currentViewIndex)).subscribe();

                flipView.flipEvents
                        .filterEvents(new FlipUtil.Message[]{
                                FlipUtil.Message.FLIPS_IDLE, FlipUtil.Message.FLIP_WILL_COMPLETE
                        })
                        .compose(LifecycleTransformers.bindActivity(this))
                        .observeOn(rx.schedulers.Schedulers.computation())
                        .map(new DetailActivity$16(this, currentViewIndex))
                        .filter(new DetailActivity$15(this))
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .doOnNext(new DetailActivity$14(this)).subscribe();
            }

            // Network-dependent setup runs only when not in offline mode and already connected.
            if (!User.isOfflineMode()) {
                if (NetworkManager.instance.isConnected()) {
                    onNetworkConnected();
                }
            }
            PerfTracker.stop();
        }
    }


    private void notifySectionFragment() {
        SectionEvent event = new SectionEvent(section.descriptor.remoteid, currentItem.id);
        SectionFragment.sectionEvents.onEvent(event);
    }

    /**
     * Places the ad the manager picks for the current flipmag page into that flipmag. It must run
     * on the main thread, does nothing while a flip is running or when the current page is not a
     * FlipmagDetailView, and needs adManager to exist.
     */
    final void insertAdPage() {
        FlipboardManager.checkMainThread("tryInsertAdPage");
        if (flipView.getRunningFlips() != 0) {
            return;
        }
        View child = flipView.getCurrentView().getChild();
        if (!(child instanceof FlipmagDetailView)) {
            return;
        }

        FlipmagDetailView flipmagView = (FlipmagDetailView) child;
        int currentPageIndex = flipmagView.getCurrentPage();
        AdResult ar = adManager.getAdForPage(currentPageIndex, null);
        if (ar != null && ar.asset != null) {
            Ad ad = ar.ad;
            int adPage = ad.getPage();
            int pageCount = flipmagView.getPageCount();
            // Once the end card is shown, an ad for a page at or past the flipmag's page count is
            // dropped: with 10 pages, an ad for page 10 is skipped.
            if (endCardShown && adPage >= pageCount) {
                return;
            }

            // save ad for later in case we need to reinsert it at this page
            adsByPage.put(adPage, ad);

            AdItemView adItemView = (AdItemView) View.inflate(this, R.layout.item_ad, null);
            // The ad is sized to the flipmag view, or to the ad manager's default size before the
            // view has been laid out.
            if (child.getWidth() > 0 && child.getHeight() > 0) {
                adItemView.bindAd(ar, child.getWidth(), child.getHeight());
            } else {
                Point size = FLAdManager.getDefaultAdSize();
                adItemView.bindAd(ar, size.x, size.y);
            }
            adItemView.setVideoInfo(ar.ad);
            adItemView.setSectionAndItem(section, currentItem);

            ad = ar.ad;
            FlipboardManager.checkMainThread("FlipmagDetailView:addAdPage");
            int page = ad.getPage();

            // Replace any ad view already at this page
            if (flipmagView.adViews.get(page) != null) {
                View oldAdView = flipmagView.adViews.get(page);
                flipmagView.removeView(oldAdView);
                flipmagView.adViews.remove(page);
            }
            flipmagView.addView(adItemView);
            flipmagView.adViews.put(ad.getPage(), adItemView);
        }
    }

    /**
     * Builds the single page for an image URL, inline flipmag HTML or a web URL from the intent,
     * checked in that order. With none of these keys, the page wraps a null view.
     */
    private FlipPage createDetailViewFromBundle(Bundle extras) {
        DetailView view = null;
        if (extras.containsKey("detail_image_url")) {
            //Open single image
            gesturesEnabled = false;
            imageUrl = extras.getString("detail_image_url");
            view = new ImageDetailItemView(this, extras.getString("detail_image_url"));
            // finish fades out for single images.
            finishWithFade = true;
        } else if (extras.containsKey("flipmag_show_html")) {
            view = webDetailView = new WebDetailView(this);
            String html = extras.getString("flipmag_show_html");
            webDetailView.webView.loadData(html, "text/html", "utf-8");
        } else if (extras.containsKey("detail_open_url")) {
            view = webDetailView = new WebDetailView(this);
            String url = extras.getString("detail_open_url");
            // use_wide_viewport defaults to true and controls both wide-viewport and overview
            // mode.
            boolean useWideViewport = extras.getBoolean("use_wide_viewport", true);
            webDetailView.webView.getSettings().setUseWideViewPort(useWideViewport);
            webDetailView.webView.getSettings().setLoadWithOverviewMode(useWideViewport);
            webDetailView.loadUrl(url);
        }
        return new FlipPageView(view);
    }

    private static void markItemRead(FeedItem item, Section section) {
        // Only a readable item not yet read is marked; null and already-read items are left alone.
        if (item != null && item.canRead && !item.isRead) {
            FlipboardManager.instance.markRead(section, item);
            FlipboardManager.instance.markRead(section, null);
        }
    }

    // Helper to log an item_entered event
    public static void logItemEntered(FeedItem item, Section section, String from) {
        if (item != null) {
            UsageEvents.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter,
                    section, item, null).set(UsageEvent.CommonEventData.nav_from, from).submit();
        }
    }

    // Helper to log an item_viewed (detail) event
    public static void logItemViewed(FeedItem item, Section section, boolean isPagerNav, int flipCount, int pageCount,
                                     long timeSpentMillis, String from) {
        // Optional fields are set only when they carry something: success 1 when the flipmag's
        // last page was reached, time_spent above 0, and page_num above 0. Non-flipmag views
        // report a page count of 0, so page_num is left out for them.
        if (item != null) {
            UsageEvent event = UsageEvents.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.viewed,
                    section, item, null);
            if (isPagerNav) {
                event.set(UsageEvent.CommonEventData.success, 1);
            }
            event.set(UsageEvent.CommonEventData.flip_count, flipCount)
                    .set(UsageEvent.CommonEventData.nav_from, from);
            if (timeSpentMillis > 0) {
                event.set(UsageEvent.CommonEventData.time_spent, timeSpentMillis);
            }
            if (pageCount > 0) {
                event.set(UsageEvent.CommonEventData.page_num, pageCount);
            }
            event.submit();
        }
    }

    /**
     * Sends item_viewed for the item being left and starts timing afresh. Both arguments must be
     * non-null; otherwise nothing is logged or reset.
     */
    private void logItemTimeSpent(FeedItem oldItem, View detailView) {
        if (oldItem != null && detailView != null) {
            int pageCount = 0;
            if (detailView instanceof FlipmagDetailView) {
                pageCount = ((FlipmagDetailView) detailView).getPageCount();
            }
            // Closed spans plus the open one: 20 s before a pause and 5 s since the resume gives
            // 25,000 ms.
            long timeSpentOnItem = timeSpentMillis + SystemClock.elapsedRealtime() - resumeTime;
            // 12 * 3600 * 1000 is 43,200,000 ms, twelve hours. Values above it or below zero are
            // logged as unwanted and sent as 0.
            if (timeSpentOnItem > 12 * 3600 * 1000 || timeSpentOnItem < 0) { // show a warning when time value looks abnormal
                Log.main.warning("time_spent on item_viewed event is too high/low to be accurate");
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "invalid_time_spent_on_item_viewed");
                timeSpentOnItem = 0;
            }
            logItemViewed(oldItem, section, pageNavigated, flipCountSinceView, pageCount, timeSpentOnItem, source);
            // Counters restart so the next item's event holds only its own navigation, flips and
            // time.
            pageNavigated = false;
            flipCountSinceView = 1;
            timeSpentMillis = 0;
            resumeTime = SystemClock.elapsedRealtime();
        }
    }

    // Sets up the social bar or the toolbar of a detail page.
    public static void setupSocialBar(View pageView, FeedItem currentItem, DetailActivity detailActivity) {
        // Pages with a social bar, for an item with an id, get the full bar; pages with only a
        // toolbar get the toolbar setup further down.
        if (currentItem != null && currentItem.id != null && pageView.findViewById(R.id.social_bar) != null) {
            SocialBarTablet socialBar = (SocialBarTablet) pageView.findViewById(R.id.social_bar);
            Section currentSection = detailActivity.section;
            String currentItemId = currentItem.id;

            currentSection.ensureItemsLoaded();
            FeedItem parentItem = null;
            // Looks for a container in the section whose child has this item's id; the labelled
            // break stops at the first match.
            search:
            for (FeedItem containerItem : currentSection.items) {
                if (containerItem.items != null && !containerItem.items.isEmpty()) {
                    for (FeedItem singleItem : containerItem.items) {
                        if (singleItem.id != null && singleItem.id.equals(currentItemId)) {
                            parentItem = containerItem;
                            break search;
                        }
                    }
                }
            }

            // Only an album container replaces the item, so the bar acts on the whole album;
            // otherwise it acts on the item itself.
            if (parentItem == null || !parentItem.isAlbum()) {
                parentItem = currentItem;
            }

            socialBar.item = parentItem;
            socialBar.primaryItem = socialBar.item.getPrimaryItem();
            // The bar's primary item is the original of the primary item when there is one.
            socialBar.primaryItem = socialBar.primaryItem.original != null ? socialBar.primaryItem.original : socialBar.primaryItem;
            socialBar.section = detailActivity.section;

            // Items with social context, or for which isGoogleReaderItem is true, use the primary
            // item's service config; all others use the flipboard service.
            if (parentItem.hasSocialContext() || parentItem.isGoogleReaderItem()) {
                socialBar.service = FlipboardManager.instance.getConfigService(socialBar.primaryItem.service);
            } else {
                socialBar.service = FlipboardManager.instance.getConfigService("flipboard");
            }

            socialBar.primaryItem.addObserver(socialBar);
            socialBar.originalItem = socialBar.primaryItem.getOriginal();
            socialBar.originalItem.addObserver(socialBar);
            socialBar.addListener(socialBar);

            socialBar.toolbar = (FLToolbar) socialBar.findViewById(R.id.toolbar);
            socialBar.toolbar.configure(false, false);
            socialBar.getContext();
            // Sharing uses the original of the primary item of the bar's item.
            FeedItem itemToShare = socialBar.item.getPrimaryItem().getOriginal();
            socialBar.toolbar.setItem(socialBar.section, itemToShare, true, true, socialBar.item, "detail");
            FeedActivity ac = (FeedActivity) socialBar.getContext();
            FeedActivity.setupItemToolbar(socialBar.toolbar, itemToShare, socialBar.section, ac);

            // An sstream launch shows a button back to the origin section, titled from the intent
            // or else from the section's title.
            if (detailActivity.launchedBySStream && detailActivity.originSection != null) {
                final Section originSection = detailActivity.originSection;
                final String sourceSection = detailActivity.source;
                String buttonTitle = detailActivity.flipboardButtonTitle;
                Button buttonView = (Button) socialBar.findViewById(R.id.back_to_flipboard_button);
                buttonView.setVisibility(View.VISIBLE);
                if (buttonTitle == null) {
                    buttonTitle = originSection.getTitle();
                }
                if (buttonTitle != null) {
                    buttonView.setText(buttonTitle);
                } else {
                    buttonView.setText(originSection.getTitle());
                }
                buttonView.setOnClickListener(new SocialBarTablet.OpenOriginListener(socialBar, originSection, sourceSection));
            }

        } else if (pageView.findViewById(R.id.toolbar) != null) {
            FLToolbar mActionBar = (FLToolbar) pageView.findViewById(R.id.toolbar);
            Menu menu = mActionBar.getMenu();

            // A feed item gets the social toolbar; without one, an image URL gets the save-image
            // menu item.
            if (detailActivity.feedItem != null) { // Social
                setupToolbar(mActionBar, detailActivity);
            } else if (detailActivity.imageUrl != null) { // Saving images
                menu.add(0, R.id.menu_save_image, 0, R.string.save_image_to_device);
                mActionBar.addOnMenuItemClickListener(new DetailActivity$5(detailActivity));
            }

            if (detailActivity.launchedBySStream && detailActivity.originSection != null) {
                mActionBar.showBackToSectionButton(detailActivity.originSection, detailActivity.source, detailActivity.flipboardButtonTitle);
            }

            // Hide the social bar when there is no item.
            SocialBarTablet socialBar = (SocialBarTablet) pageView.findViewById(R.id.social_bar);
            if (socialBar != null) {
                if (currentItem == null) {
                    socialBar.setVisibility(View.GONE);
                }
            }
        }
    }

    // Sets up the toolbar menu for the current item.
    public static boolean setupToolbar(FLToolbar actionBar, DetailActivity detailActivity) {
        // Always refreshes the menu and always returns true, with or without a feed item.
        if (detailActivity.feedItem != null) {
            final FeedItem primaryItem = detailActivity.feedItem.getPrimaryItem();
            actionBar.setItem(detailActivity.section, primaryItem, true, true, detailActivity.feedItem, "detail");
            setupItemToolbar(actionBar, primaryItem, detailActivity.section, detailActivity);
        }

        actionBar.updateMenu();
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        int currentFlipCount = flipCount;
        if (flipView != null) {
            // The item id is saved only with a flip view, where flips may have changed the current
            // item; without it, onCreate falls back to the intent's id.
            if (currentItem != null && currentItem.id != null) {
                outState.putString(STATE_CURRENT_ITEM, currentItem.id);
            }
            currentFlipCount += flipView.flipCount;
        }

        if (currentItem != null) {
            // The whole item is saved as JSON so onCreate can restore it when the section no
            // longer holds it.
            outState.putString(STATE_ITEM_JSON, JsonUtils.toJson(currentItem));
        }
        // Stores earlier flips plus the flip view's flips; onRestoreInstanceState adds 1 when it
        // reads the value back.
        outState.putInt(STATE_FLIPCOUNT, currentFlipCount);
    }

    /**
     * Drawn behind the page during a pinch when the activity was opened from a section fragment;
     * onDestroy clears it.
     */
    public static Bitmap backgroundBitmap;
    /**
     * Loading page shown while waiting for the section; the section observer's main-thread steps
     * restart or stop its loading state.
     */
    DetailLoadingPage loadingView;
    /**
     * Set once the end card is appended; insertAdPage then drops ads placed past the flipmag's
     * pages.
     */
    boolean endCardShown;
    /**
     * True while onCreate's section observer waits for the item to appear; it keeps the activity
     * open even though there is no view.
     */
    boolean waitingForSection;

    /**
     * Chooses the page for an item. Items with a magazine URL the user may access get a flipmag;
     * otherwise image, video, RSS and web views are tried in that order. It returns null for a
     * null item. It also returns null for an RSS item with no template, after opening the source
     * URL elsewhere and finishing the activity.
     */
    final FlipPage createDetailViewForItem(FeedItem currentItem) {
        FlipPage view = null;
        if (currentItem != null) {
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, currentItem);
            if (currentItem.sourceMagazineURL != null
                    && accessType != MeteringHelper.AccessType.NONE) {
                String partnerId = null;
                if (section != null) {
                    partnerId = section.sectionMeta.partnerId;
                }
                // The flipmag2_enabled preference selects the newer view; only the older
                // FlipmagDetailView sets isFlipmag.
                if (!FlipboardManager.instance.prefs.getBoolean("flipmag2_enabled", false)) {
                    FlipmagDetailView flipmagDetailView = new FlipmagDetailView(this, currentItem, partnerId);
                    isFlipmag = true;
                    view = flipmagDetailView;
                } else {
                    view = new Flipmag2DetailView(this, currentItem);
                }
            } else {
                if (currentItem.isImage()) {
                    gesturesEnabled = false;
                    // On a tablet with an item list, images get the tablet view; otherwise they
                    // get a full-screen image view, and the activity finishes with a fade.
                    if (FlipboardApplication.instance.isTablet
                            && itemIds != null && !itemIds.isEmpty()) {
                        ImageDetailTabletView imageDetailView = (ImageDetailTabletView) View.inflate(this, R.layout.detail_item_image_tablet, null);
                        imageDetailView.setItem(currentItem);
                        view = new FlipPageView(imageDetailView);
                    } else {
                        view = new FlipPageView(new ImageDetailItemView(this, currentItem));
                        finishWithFade = true;
                    }
                } else if (currentItem.isVideo()) {
                    VideoDetailView videoDetailView = (VideoDetailView) View.inflate(this, R.layout.detail_item_video, null);
                    videoDetailView.setItem(currentItem);
                    view = new FlipPageView(videoDetailView);
                } else if (currentItem.rssText != null && currentItem.rssBaseURL != null) {
                    // With neither an override nor a configured RSS template URL, the item's
                    // source URL goes to an app that can handle it, or else to openUrl, and this
                    // activity closes.
                    if (prefs.getString("override_rss_html",
                            flipboardManager.getConfigSetting().FeedTemplateHTMLURLString) == null) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(currentItem.sourceURL));

                        if (ViewUtils.canHandleIntent(this, i)) {
                            startActivity(i);
                        } else {
                            FlipboardUtil.openUrl(this, currentItem.sourceURL,
                                    currentItem.sectionID);
                        }
                        finish();
                    } else {
                        view = new FlipPageView(new RssDetailView(this, currentItem));
                    }
                } else {
                    webDetailView = new WebDetailView(this, currentItem);
                    view = new FlipPageView(webDetailView);
                }
            }
        }
        return view;
    }

    /**
     * Returns the flip view's current page, or null when there is no flip view or the index is
     * past the last page.
     */
    private View getCurrentDetailView() {
        View nextPage = null;
        if (flipView != null && flipView.getCurrentViewIndex() < flipView.getNumberOfPages()) {
            nextPage = flipView.getViewAt(flipView.getCurrentViewIndex());
        }
        return nextPage;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onConfigurationUpdated();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached before the manager is reset, so no further callback reaches
        // this activity through it.
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.reset(-1, false);
        }
        View detailsView = null;
        if (flipView != null) {
            final int currentViewIndex = flipView.getCurrentViewIndex();
            if (flipView.getNumberOfPages() > currentViewIndex) {
                detailsView = flipView.getViewAt(currentViewIndex);
            }
        }
        // The current item's time is logged as the activity goes away. Without a flip view the
        // view is null, so nothing is logged.
        logItemTimeSpent(currentItem, detailsView);

        String type = null;
        if (isTermsOfUse) {
            type = "tos";
        } else if (isPrivacyPolicy) {
            type = "privacy_policy";
        } else if (isForgetUsernamePassword) {
            type = "forget_username_pwd";
        }
        if (type != null) {
            UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
                    .set(UsageEvent.CommonEventData.type, type)
                    .submit();
        }
        if (webDetailView != null && webDetailView.getWebView() != null) {
            // Loading empty data replaces whatever page the web view was showing.
            webDetailView.getWebView().loadData("", "text/html", "utf-8");
        }
        if (backgroundBitmap != null) {
            backgroundBitmap = null;
        }
    }

    /**
     * @return the article URL of the current item if it has one, otherwise the default URL
     */
    @Override
    protected final String getArticleUrl() {
        if (currentItem != null && currentItem.article != null && currentItem.article.url != null) {
            return currentItem.article.url;
        }
        return super.getArticleUrl();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // Flip count sent back is earlier flips, plus one, plus the flip view's: 2 earlier and 3
        // in the view report 6.
        int currentFlipCount = flipCount + 1;
        if (flipView != null) {
            currentFlipCount += flipView.flipCount;
        }
        result.putExtra("usage_intent_extra_flipcount", currentFlipCount);
        // The current item id is returned only when the caller passed a list of ids.
        if (itemIds != null && !itemIds.isEmpty()) {
            if (currentItem != null && currentItem.id != null) {
                result.putExtra(EXTRA_RESULT_ITEM_ID, currentItem.id);
            }
        }
        long currentActiveTime = activeTime;
        // An activeSince above 0 marks a running active span, whose length so far is added to the
        // stored active time.
        if (activeSince > 0) {
            currentActiveTime += System.currentTimeMillis() - activeSince;
        }
        result.putExtra(EXTRA_RESULT_ACTIVE_TIME,
                currentActiveTime + accumulatedActiveTime);
        if (getCurrentDetailView() instanceof FlipmagDetailView) {
            result.putExtra(EXTRA_RESULT_IS_FLIPMAG, true);
        }
        result.putExtra(EXTRA_PAGES_SINCE_LAST_AD, pagesSinceLastAd);
        setResult(RESULTCODE_CANT_FIND_DETAIL, result);
        super.finish();
        // The fade is set right after super.finish so it replaces the default exit animation.
        if (finishWithFade) {
            overridePendingTransition(0, R.anim.fade_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                // Active time and flips returned by an activity started from here are added, so
                // this activity's finish reports totals that include them.
                accumulatedActiveTime += extras.getLong(EXTRA_RESULT_ACTIVE_TIME, 0);
                flipCount += extras.getInt("usage_intent_extra_flipcount", 0);
            }
        }
    }

    @Override
    public boolean onTrackballEvent(MotionEvent event) {
        // Consume all trackball events.
        return true;
    }

    /**
     * Trackball events are dropped before they reach any view.
     */
    @Override
    public boolean dispatchTrackballEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // On phones, or with a single page, only the web view matters: gestures stay on unless the
        // web view is scrolled sideways under one finger.
        if (!FlipboardApplication.instance.isTablet || singlePage) {
            if (webDetailView != null) {
                gesturesEnabled = webDetailView.getWebView() == null
                        || webDetailView.getWebView().getScrollX() == 0
                        || event.getPointerCount() > 1;
            }
        } else {
            // Swipes flip unless the page shown is a zoomable image, which keeps its touches; a
            // fitted picture flips like any page, and a neighbour built off screen does not decide.
            View page = getCurrentDetailView();
            gesturesEnabled = !(page instanceof ImageDetailItemView);
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                maxPointerCount = event.getPointerCount();
            } else {
                maxPointerCount = Math.max(event.getPointerCount(), maxPointerCount);
            }
            int action = event.getAction();
            // Two fingers on a tablet with a flip view form a pinch. It shrinks the page, and it
            // closes the activity if the fingers end no more than 10 percent wider apart than
            // where they started.
            if (event.getPointerCount() == 2) { //PinchToZoom
                float x = Math.abs(event.getX(0) - event.getX(1));
                float y = Math.abs(event.getY(0) - event.getY(1));
                pinchDistance = Math.sqrt(Math.pow(x, 2) + Math.pow(y, 2));

                ViewGroup topView = (ViewGroup) getTopView();
                if (topView == null || topView.getChildCount() == 0) {
                    return false;
                }

                View view = topView.getChildAt(0);
                if (openedFromSectionFragment && backgroundBitmap != null) {
                    topView.setBackgroundDrawable(new BitmapDrawable(getResources(), backgroundBitmap));
                }

                if (pinchStartDistance > 0) {
                    // Scale follows the distance ratio, capped at 1: going from 400 px apart down
                    // to 200 px gives 0.5, and spreading the fingers never enlarges the page.
                    float scale = Math.min(1.0f, (float) (pinchDistance / pinchStartDistance));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                }
                // ACTION_DOWN or a second finger going down (ACTION_POINTER_2_DOWN) records the
                // pinch's starting distance.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_2_DOWN) {
                    pinchStartDistance = pinchDistance;
                }
                if (action == MotionEvent.ACTION_UP || (action & MotionEvent.ACTION_POINTER_UP) == MotionEvent.ACTION_POINTER_UP) {
                    // Releasing within 110 percent of the start distance closes the activity, but
                    // only if no third finger joined: from 400 px apart, ending at 440 px or less
                    // counts.
                    if (pinchStartDistance > 0 && pinchDistance <= pinchStartDistance * 1.1) {
                        if (maxPointerCount == 2) {
                            if (launchedFromApp) {
                                finishWithFade = true;
                                finish();
                            } else {
                                finishToHome();
                            }
                            return true;
                        }
                    }
                    //reset
                    pinchStartDistance = 0;
                }
            }


        }

        // An IllegalArgumentException from the view hierarchy is logged, and the event is reported
        // as not handled.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
            Log.main.warning("%-E", e);
        }
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // Ignore browsable VIEW intents for flipmag:// links.
        if (intent.getAction() == null
                || !intent.getAction().equals("android.intent.action.VIEW")
                || intent.getCategories() == null
                || !intent.getCategories().contains("android.intent.category.BROWSABLE")
                || intent.getDataString() == null
                || !intent.getDataString().contains("flipmag://")) {
            super.startActivity(intent);
        }
    }

    /**
     * Runs as a flip is about to complete, treating the current index as the page being flipped
     * to. It switches currentItem, logs the item left and the item entered, and restarts ads. When
     * the flip nears an edge, it also posts the loading of one more page.
     */
    public final void handleFlip(FlipUtil.Direction direction) {
        if (flipView != null) {
            boolean isFlipmagFlip = false;

            // Log time spent and current item
            FeedItem nextItem = null;
            View nextView = getCurrentDetailView();

            if (nextView != null && nextView instanceof DetailItemView) {
                nextItem = ((DetailItemView) nextView).getItem();
            }

            if (nextItem != null) {
                // The same item on the new page means a flip inside one item. It counts toward
                // flipCountSinceView and sends no new events or page loads.
                if (nextItem.equals(currentItem)) {
                    isFlipmagFlip = true;
                    flipCountSinceView++;
                } else {
                    // Get previous item and detail view before the item changes.
                    FeedItem oldItem = currentItem;
                    currentItem = FeedItemFilter.filter(nextItem);

                    int currentIndex = flipView.getCurrentViewIndex();
                    // The page left behind sits one index back after a forward flip and one index
                    // forward after a backward flip. An out-of-range index leaves it null, which
                    // skips the time log.
                    int newIndex = (direction == FlipUtil.Direction.NEXT ? currentIndex - 1
                            : currentIndex + 1);
                    View detailView = null;
                    if (flipView != null && flipView.getNumberOfPages() > newIndex && newIndex >= 0) {
                        detailView = flipView.getViewAt(newIndex);
                    }
                    markItemRead(currentItem, section);
                    logItemTimeSpent(oldItem, detailView);
                    logItemEntered(nextItem, section, source);

                    // Metering
                    MeteringHelper.trackItemView(DetailActivity.this, nextItem);

                    // Ads restart for the new item on a computation thread, using the index read
                    // during this flip.
                    rx.Observable.just((Object) null).compose(LifecycleTransformers.bindActivity(DetailActivity.this))
                            .observeOn(rx.schedulers.Schedulers.computation())
                            .doOnNext(new DetailActivity$6(this, currentIndex)).subscribe();
                }
            }

            // Add another detailview to the detailviews queue
            if (!isFlipmagFlip) {
                int currentIndex = flipView.getCurrentViewIndex();
                int numberOfPages = flipView.getNumberOfPages();
                log.debug("Number of pages: %d, current index: %d",
                        numberOfPages, currentIndex);

                // Pages remaining beyond the current one in the flip's direction: with 5 pages at
                // index 3, that is 1 going forward and 3 going back.
                int pagesToEdge = direction == FlipUtil.Direction.NEXT ?
                        numberOfPages - currentIndex - 1 : currentIndex;

                log.debug("Direction: %s, pagesToEdge: %d", direction, pagesToEdge);

                // Forward flips load while fewer than edgePageThreshold pages remain, so threshold
                // 1 waits for the last page and threshold 2 loads one page earlier. Backward flips
                // load only at the first page.
                boolean isTimeToLoadNext =
                        (direction == FlipUtil.Direction.NEXT && pagesToEdge < edgePageThreshold && flipView.getNumberOfPages() > 0) ||
                                (direction == FlipUtil.Direction.PREVIOUS && pagesToEdge <= 0);
                // The check is <=, so one page past maxExtraPages may be added; the flip-finished
                // handler then removes one.
                if (isTimeToLoadNext && extraPagesAdded <= maxExtraPages) {
                    DetailActivity$7 loadPages = new DetailActivity$7(this, direction);
                    flipboardManager.postOnMainThread(loadPages);
                } else {
                    log.info("Not loading more");
                }
            }
        }
    }

    /**
     * Adds the neighbouring item of the outermost item page on the given side, or a metering page
     * in its place. Ids come from itemIds and items from the section. Nothing is added when no
     * item page is found, when a roadblock is reached first, or when the id is not listed or is
     * already at the end of the list.
     */
    final void loadMorePages(FlipUtil.Direction direction) {
        // New pages go at the end when flipping forward and at the start when flipping back
        int addIndex = direction == FlipUtil.Direction.NEXT ? -1 : 0;
        FeedItem neighbor = null;
        int pageCount = flipView.getNumberOfPages();
        int index = direction == FlipUtil.Direction.PREVIOUS ? 0 : pageCount - 1;
        boolean found = false;
        int previousItemIndex = -1;
        // Scans inward from the edge, past pages that are not item pages, until an item page is
        // found; a roadblock ends the search.
        while (!found && index >= 0 && index < pageCount) {
            View page = flipView.getViewAt(index);
            if (page instanceof RoadBlock) {
                break;
            }

            found = page instanceof DetailItemView;
            if (found) {
                DetailItemView itemView = (DetailItemView) page;
                FeedItem item = itemView.getItem();
                int currentIndex = itemIds.indexOf(item.id);
                // indexOf gives -1 when the id isn't listed; that stays -1 in either direction, and
                // the range check below rejects it.
                previousItemIndex = currentIndex < 0 ? -1 : currentIndex + ((direction == FlipUtil.Direction.NEXT) ? 1 : -1);

            } else {
                index += direction == FlipUtil.Direction.NEXT ? -1 : 1;
            }
        }

        // With itemIds a, b, c and b as the outermost item page going forward, position 1 becomes
        // 2 and c is loaded. From c, position 3 is out of range and nothing is added.
        if (previousItemIndex >= 0 && previousItemIndex < itemIds.size()) {
            neighbor = section.getItemByIdString(itemIds.get(previousItemIndex));
        }

        // With metering, add an interstitial or a roadblock instead of the next item
        View cap = null;
        // A metering page is added only when the current page is not already one. COUNTED access
        // gets an interstitial and NONE a roadblock; any other access lets the item itself be
        // added.
        if (neighbor != null && isMeteringEnabled) {
            View currentPage = flipView.getViewAt(flipView.getCurrentViewIndex());
            if (!(currentPage instanceof Interstitial) && !(currentPage instanceof RoadBlock)) {
                MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(this, neighbor);
                if (accessType == MeteringHelper.AccessType.COUNTED) {
                    Interstitial interstitial = (Interstitial) View.inflate(this, R.layout.nyt_interstitial, null);

                    String flipmagBackButtonTitle = section.getTitle();
                    interstitial.titleView.setText(neighbor.getTitle());
                    interstitial.sectionTitleView.setText(flipmagBackButtonTitle);
                    interstitial.serviceId = neighbor.contentService;
                    // dateCreated is treated as seconds and multiplied by 1000 for the millisecond
                    // date formatter.
                    long itemDate = neighbor.dateCreated;
                    String formattedItemDate = String.valueOf(DateUtils.formatDateTime(interstitial.getContext(), itemDate * 1000,
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR));
                    ConfigService meteredService = FlipboardManager.instance.getConfigService(interstitial.serviceId);
                    interstitial.backgroundImageView.setImage(meteredService.meteringInterstitialBackgroundUrl);
                    String paywallText = MeteringHelper.getPaywallFormat(meteredService);
                    if (paywallText != null) {
                        // The count shown is stored on the interstitial; the flip-finished handler
                        // removes the page later if the service's count has changed.
                        interstitial.articleCount = MeteringHelper.getArticleCount(interstitial.getContext(), interstitial.serviceId);
                        paywallText = Format.format(paywallText, interstitial.articleCount, meteredService.meteringMaxArticleCountPerSession,
                                meteredService.getName());
                        interstitial.paywallTextView.setText(paywallText);
                    }
                    String signInText = interstitial.getResources().getString(R.string.sign_in_link_format);
                    signInText = Format.format(signInText, meteredService.getName());
                    interstitial.signInView.setText(signInText);
                    String author = neighbor.authorDisplayName;
                    if (author != null) {
                        interstitial.bylineView.setText(author + " | " + formattedItemDate.toUpperCase());
                    } else {
                        interstitial.bylineView.setText(formattedItemDate.toUpperCase());
                    }
                    interstitial.serviceLogo.setImage(meteredService.meteringPartnerLogo);
                    interstitial.serviceLogo.setTag(interstitial.serviceId);
                    cap = interstitial;
                } else if (accessType == MeteringHelper.AccessType.NONE) {
                    RoadBlock roadBlock = (RoadBlock) View.inflate(this, R.layout.nyt_roadblock, null);
                    roadBlock.setService(neighbor.contentService);
                    cap = roadBlock;
                }
            }
        }

        // Don't actually add a detail view after the cap
        if (cap != null) {
            // A metering page takes the neighbour's place and does not count toward
            // extraPagesAdded.
            flipView.addPage(addIndex, new FlipPageView(cap), null);
            neighbor = null;
        }

        if (neighbor != null) {
            flipView.addPage(addIndex, createDetailViewForItem(neighbor), null);
            extraPagesAdded++;
            int newPageCount = flipView.getNumberOfPages();
            if (FlipboardApplication.instance.isTablet && openedFromSectionFragment) {
                // Notify the SectionFragment that more pages have been added.
                notifySectionFragment();
            }
            log.debug("Number of pages: %d, current index: %d",
                    newPageCount, flipView.getCurrentViewIndex());
        } else {
            log.info("No next item");
        }
    }

    @Override
    protected final void updateOrientation() {
        // Flipmags follow the inherited orientation rule, except on one device model, matched by
        // manufacturer and model strings, which is held in portrait. Other content uses the user's
        // rotation setting.
        if (isFlipmag) {
            if (Build.MANUFACTURER.toLowerCase().contains("amazon")
                    && Build.MODEL.toLowerCase().equals("kftt")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                super.updateOrientation();
            }
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void onCloseCornerPressed(View view) {
        finishToHome();
    }

    public void onDetailImageClicked(View view) {
        // Ignored while the app is locked or shutting down; the clicked view's tag must hold the
        // item.
        if (!FlipboardManager.instance.isLocked() && !FlipboardManager.instance.isShuttingDown()) {
            Object tag = view.getTag();
            if (tag instanceof FeedItem) {
                FeedItem item = (FeedItem) tag;
                if (item.isImage()) {
                    // Images open in a new detail activity started for a result, so its active
                    // time and flips come back through onActivityResult.
                    Intent intent = new Intent(this, DetailActivityStayOnRotation.class);
                    intent.putExtra(DetailActivity.STATE_CURRENT_ITEM, item.id);
                    intent.putExtra("sid", section.descriptor.remoteid);
                    startActivityForResult(intent, DetailActivity.REQUEST_CODE_FOR_RESULT);
                } else if (item.isVideo()) {
                    String service = item.videoService;
                    if (YouTubeHelper.isAvailable() && service != null && service.equals("youtube")) {
                        String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
                        // The video id is the v query parameter of the site URL, or of the source
                        // URL when there is no site URL.
                        String id = Uri.parse(url).getQueryParameter("v");
                        Intent intent = new Intent(this, YouTubePlayerActivity.class);
                        intent.putExtra("youtube_video_id", id);
                        intent.putExtra(STATE_CURRENT_ITEM, item.id);
                        intent.putExtra("sid", section.descriptor.remoteid);
                        intent.putExtra(EXTRA_FROM_INSIDE_ITEM, true);
                        YouTubeHelper.LOG.info("starting youtube player activity");
                        startActivityForResult(intent, REQUEST_CODE_FOR_RESULT);
                    } else {
                        // Non-YouTube videos, and YouTube videos when its player is not available,
                        // go to VideoUtil.
                        VideoUtil.playVideo(this, item, section.descriptor.remoteid, false);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Time is accumulated across pauses; logItemTimeSpent uses this together with resumeTime,
        // which restarts here so the span just added is not counted again.
        timeSpentMillis += SystemClock.elapsedRealtime() - resumeTime;
        resumeTime = SystemClock.elapsedRealtime();

        // Leaving while an interstitial or roadblock is the current page closes the activity, so
        // returning does not land on a metering page.
        if (flipView != null && flipView.getNumberOfPages() > 0 && isMeteringEnabled) {
            View currentPage = flipView.getViewAt(flipView.getCurrentViewIndex());
            if (currentPage instanceof RoadBlock || currentPage instanceof Interstitial) {
                finish();
            }
        }

        if (FlipboardManager.supportsWebViewPause && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
        // Ads restart on every resume for the current flip view index, or 0 without a flip view;
        // refreshAds then returns early because there is no flip view.
        final int currentViewIndex = flipView != null ? flipView.getCurrentViewIndex() : 0;
        rx.Observable.just((Object) null).compose(LifecycleTransformers.bindActivity(DetailActivity.this))
                .observeOn(rx.schedulers.Schedulers.computation())
                .doOnNext(new DetailActivity$8(this, currentViewIndex)).subscribe();

        if (FlipboardManager.supportsWebViewPause && webDetailView != null && webDetailView.getWebView() != null) {
            webDetailView.getWebView().onResume();
        }

        if (FlipboardApplication.instance.isTablet && openedFromSectionFragment) {
            notifySectionFragment();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The saved count plus one goes to the flip view when it exists, otherwise to flipCount.
        if (flipView != null) {
            flipView.flipCount = savedInstanceState.getInt(STATE_FLIPCOUNT) + 1;
        } else {
            flipCount = savedInstanceState.getInt(STATE_FLIPCOUNT) + 1;
        }
    }

    @Override
    public void onBackPressed() {
        boolean backHandled;
        // A web page first steps back through its own history; goBack returning true ends the
        // handling.
        if (singlePage && currentDetailView != null && currentDetailView.getView() instanceof WebDetailView) {
            backHandled = ((WebDetailView) currentDetailView.getView()).goBack();
        } else {
            backHandled = getCurrentDetailView() instanceof WebDetailView
                    && ((WebDetailView) getCurrentDetailView()).goBack();
        }
        if (backHandled) {
            return;
        }
        // Next, the newest back stack fragment, found by its entry name, is removed and popped.
        // Only when neither step applies does the activity handle back itself.
        int count = getSupportFragmentManager().getBackStackEntryCount();
        if (count > 0) {
            android.support.v4.app.FragmentManager.BackStackEntry entry = getSupportFragmentManager().getBackStackEntryAt(count - 1);
            Fragment fr = getSupportFragmentManager().findFragmentByTag(entry.getName());
            if (fr != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .remove(fr)
                        .commit();
                getSupportFragmentManager().popBackStack();
                return;
            }
        }
        super.onBackPressed();
    }

    public void onShareClicked(View view) {
        if (view.getTag() != null && view.getTag() instanceof FeedItem) {
            FeedItem item = (FeedItem) view.getTag();
            SocialActions.share(this, section, item, "detail");
        }
    }

    @Override
    public final String getPageName() {
        return "item";
    }

    @Override
    public final List<FeedItem> getCurrentItems() {
        // The list always has one entry, which is null when no item is current.
        return Collections.singletonList(currentItem);
    }

    /**
     * Makes sure an ad manager exists for the current item, started at the given view index, and
     * reports the flipmag's current page to it. It is called from computation threads, so adLock
     * serializes creating managers and listeners. Nothing happens without a current item and a
     * flip view.
     */
    final void refreshAds(int currentViewIndex, boolean currentPageOnly) {
        FeedItem item = currentItem;
        if (item == null || flipView == null)
            return;

        DetailActivity$9 newListener = null;
        boolean initializedOrReinitializedAdManager = true;
        if (adManager != null) {
            // With currentPageOnly true, an existing manager is replaced: its listener is detached
            // and it is reset before a new one is made. With false, an existing manager is kept as
            // it is.
            if (currentPageOnly) {
                // Recreate the ad manager so that its per-page logic is reset.
                synchronized (adLock) {
                    if (adListener != null) {
                        adManager.removeObserver(adListener);
                        adListener = null;
                    }
                    adManager.reset(-1, false);
                    adManager = FLAdManager.create(section.descriptor.remoteid, item);
                }
            } else {
                initializedOrReinitializedAdManager = false;
            }
        } else {
            synchronized (adLock) {
                // Checked again under the lock, since another thread may have created the manager
                // after the first check.
                if (adManager == null) {
                    adManager = FLAdManager.create(section.descriptor.remoteid, item);
                } else {
                    initializedOrReinitializedAdManager = false;
                }
            }
        }

        // One listener is attached per manager. Replacing the manager cleared adListener above, so
        // the new manager gets a fresh listener.
        if (adListener == null) {
            synchronized (adLock) {
                if (adListener == null) {
                    newListener = new DetailActivity$9(this);
                    adListener = newListener;
                }
            }
        }
        if (newListener != null) {
            adManager.addObserver(newListener);
        }
        // Only a new manager is started, from the given index and the current pagesSinceLastAd.
        if (initializedOrReinitializedAdManager) {
            adManager.start(currentViewIndex, pagesSinceLastAd);
        }

        View child = flipView.getCurrentView().getChild();
        if (child instanceof FlipmagDetailView) {
            int pageIndex = ((FlipmagDetailView) child).getCurrentPage();
            // The ad already placed on this page, if any, is passed along when the page is
            // reported.
            Ad lastAdSeenOnPage = adsByPage.get(pageIndex);
            adManager.onPageShown(pageIndex, lastAdSeenOnPage, 0);
            pagesSinceLastAd = adManager.pagesSinceLastAd;
        }
    }
}

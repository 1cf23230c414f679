/*
 * Shows one section's feed as flippable pages and keeps those pages in step with the section's
 * changing item list. knownItems holds the list last taken from the section, ungroupedItems the
 * items not yet placed on a page, pendingItems the items of a refresh that is laid out again from
 * the front, and groups one Group per flip-view page in the same order. processNewItems reconciles
 * each load-more or refresh with these lists, and addPages turns queued items into groups off the
 * main thread, then attaches their pages on it. After a refresh that happens away from the first
 * page, the old pages stay behind gapIndex until tryNukeOldPages drops them. Ad pages come from a
 * lazily made FLAdManager, and usage events pair each enter (logResuming) with at most one viewed
 * event (logSectionViewed). onCreate must run before onCreateView, because it resolves the section
 * and builds the lists the view code reads.
 */
package flipboard.gui.section;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.util.ArrayMap;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flipboard.bottomsheet.commons.MenuSheetView;

import flipboard.activities.AboutActivity;
import flipboard.activities.ComposeActivity;
import flipboard.activities.ContentDrawerTabletActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.DetailActivityStayOnRotation;
import flipboard.activities.FlipComposeActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ItemActionSheet;
import flipboard.activities.MagazinePreferencesActivity;
import flipboard.activities.SearchTabletActivity;
import flipboard.activities.SectionActivity;
import flipboard.activities.SettingsDensityActivity;
import flipboard.activities.SubsectionActivity;
import flipboard.activities.VisibilityAwareFragment;
import flipboard.analytics.SourceMagazineTracker;
import flipboard.analytics.UsageEvents;
import flipboard.analytics.UsageReporter;
import flipboard.app.FlipboardApplication;
import flipboard.app.flipping.FlipAnimator;
import flipboard.app.flipping.FlipPage;
import flipboard.app.flipping.FlipPage3;
import flipboard.app.flipping.FlipPageFactory;
import flipboard.app.flipping.FlipPageHost;
import flipboard.app.flipping.FlipView;
import flipboard.gui.AutoSizeTextView;
import flipboard.gui.ToastUtil;
import flipboard.gui.dialog.BaseDialogFragment;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.gui.dialog.ProgressDialogFragment;
import flipboard.gui.item.AdItemView;
import flipboard.gui.item.FeedItemHolder;
import flipboard.gui.section.item.AlbumItemView;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.json.JsonUtils;
import flipboard.model.Ad;
import flipboard.model.Commentary;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.Invite;
import flipboard.model.Magazine;
import flipboard.model.SectionPageTemplate;
import flipboard.model.SidebarGroup;
import flipboard.service.Account;
import flipboard.service.AdResult;
import flipboard.service.ContributorManager;
import flipboard.service.CrashContext;
import flipboard.service.ErrorAlerts;
import flipboard.service.FLAdManager;
import flipboard.service.FeedItemFilter;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;
import flipboard.service.OfflineSyncTask;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.service.User;
import flipboard.service.audio.FLAudioManager;
import flipboard.toolbox.AppStateHelper;
import flipboard.toolbox.Format;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.lifecycle.LifecycleSubject;
import flipboard.toolbox.lifecycle.LifecycleTransformers;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.toolbox.lifecycle.RxFilters;
import flipboard.toolbox.lifecycle.SerialObserver;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.toolbox.usage.UsageEvent.EventCategory;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.CoverPromotionService;
import flipboard.util.ColorParser;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;
import flipboard.util.MeteringHelper;
import flipboard.util.MeteringHelper.AccessType;
import flipboard.util.SocialActions;
import flipboard.util.VideoUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.hockeyapp.android.ExceptionHandler;

import rx.Observable;
import rx.Scheduler;
import rx.android.schedulers.AndroidSchedulers;
import rx.internal.operators.OperatorAsObservable;

/**
 * setRetainInstance in the constructor keeps this instance across configuration changes, so
 * section, groups and the item lists outlive the view that onCreateView rebuilds. Item views
 * report clicks and long clicks to it, and on tablets so does the scrubber.
 */
public final class SectionFragment extends VisibilityAwareFragment implements View.OnClickListener,
        View.OnLongClickListener, SectionScrubberListener {
    /**
     * Log channel for grouping, gap and page insertion messages.
     */
    public static final Log templateLog = Log.getLog("templates");
    /**
     * addUngroupedItem lowercases item.type before testing it against this list, so every entry
     * must be lowercase; that is why the last one is run through toLowerCase().
     */
    public static final List<String> ungroupedItemTypes = ToolboxUtils.asList(new String[]{"post", "status", "image",
            "video", "album", "audio", "list", "section", "sectioncover", "gift", "pagebox", "group", "promotedaction",
            "activity", "synthetic-client-profile-magazine-carousel", "synthetic-action-refresh", "native-ad",
            "synthetic-rate-me", "promotedVideo".toLowerCase()});
    /**
     * Unlike the list above, these entries keep mixed case, for example "sectionCover".
     */
    public static final List<String> pageItemTypes = ToolboxUtils.asList(new String[]{"post", "status", "image",
            "video", "album", "audio", "section", "sectionCover"});
    public static final List<String> pageboxTypes = ToolboxUtils.asList(new String[]{"pageboxList", "pageboxGrid",
            "pageboxSuggestedFollows", "recommendedTopics", "pageboxAddService", "pageboxCreateAccount",
            "pageboxFindFriends", "pageboxCarousel", "pageboxCompleteProfile"});
    public static final AtomicBoolean tabletFlag = new AtomicBoolean();
    /**
     * Read once when the class loads. It decides whether onCreateView builds a scrubber and
     * whether onViewCreated shows it.
     */
    static final boolean tabletLayout = FlipboardApplication.instance.isTablet;
    /**
     * addPages uses this as the concatMap step of its pipeline. Because it is static, every
     * SectionFragment sends its group and page-factory pairs through the same instance.
     */
    static final SerialObserver<Pair<Group, FlipPageFactory>> pendingGroupLoads = new SerialObserver<>();
    /**
     * onCreateView subscribes to this shared subject once per created view, bound to this
     * fragment's lifecycle.
     */
    public static LifecycleSubject<SectionEvent, Enum> sectionEvents = new LifecycleSubject<>();
    /**
     * The header view that openSubsection gave a pressed background. onActivityResult for request
     * 20023 restores its normal selector.
     */
    private View titleButtonView;
    /**
     * Page index this fragment treats as current. setCurrentPageIndex also tries to drop stale
     * pages, and tryCreateAndInsertAdPage resyncs it from the flip view. addPages is triggered
     * when fewer than three pages remain beyond it.
     */
    int currentPageIndex;
    SectionScrubber scrubber;
    boolean hasFlipped;
    /**
     * Null until initAds runs on a loaded section, so ad code here checks it first. Once made, it
     * keeps pacing state such as pagesSinceLastAd and itemsSinceLastAd.
     */
    FLAdManager adManager;
    /**
     * Volatile because initAds uses double-checked locking on lock, so only one observer is
     * registered on adManager. onDestroyView and onDestroy remove it and null it, which lets
     * initAds register a fresh one.
     */
    private volatile Observer<FLAdManager, FLAdManager.Message, Ad> adListener;
    /**
     * Starts true only for root sections.
     */
    boolean isFirstLoad;
    /**
     * True for root sections or sections that mark items read on flip. markPageRead does nothing
     * without it.
     */
    private boolean markReadEnabled;
    /**
     * Added to the section in onCreate and removed in onDestroy.
     */
    private Observer<Section, Section.Message, Object> sectionListener;
    /**
     * Usage source sent with events and handed to every page. logSectionViewed replaces it with
     * its argument after each viewed event.
     */
    String navSource;
    /**
     * Makes logProfileShown submit its event at most once per fragment.
     */
    private boolean profileShown;
    /**
     * Set when logResuming turns the fragment visible. logSectionViewed measures layout time from
     * here.
     */
    private long visibleStartTime;
    /**
     * Zero until the first viewed event. logResuming uses it to reload a section the user left for
     * longer than the configured interval.
     */
    private long lastHiddenTime;
    /**
     * Milliseconds spent in activities opened from here, summed from "extra_result_active_time"
     * results and added to time_spent.
     */
    private long resultActiveTime;
    /**
     * Flip counts folded in from flip views, including views already destroyed. It is cleared
     * after each viewed event.
     */
    private int flipCount;
    /**
     * Set by user reloads. When a refresh brings nothing new, processNewItems shows the cover or a
     * "no new items" toast.
     */
    boolean needsReload;
    /**
     * Set whenever this fragment starts a fetch. processNewItems captures and clears it: a refresh
     * it requested does not set awaitingFirstPage and is passed to addPages as afterReload.
     */
    boolean reloadRequested;
    /**
     * Remembered from the first item flagged preselected. onViewCreated opens it in a detail
     * screen, and addPages opens it and finishes the activity when it is the only queued item.
     */
    private FeedItem preselectedItem;
    /**
     * True while loadingPage is attached as a page. The first group added afterwards hides it.
     */
    private boolean loadingShown;
    /**
     * Index of the first stale page left after a refresh while the user was past the first page.
     * addGroupAt moves it forward when a page is inserted at or before it.
     */
    private int gapIndex;
    /**
     * Density override when the fragment was created. The request 20035 result compares it with
     * the current one.
     */
    private String initialDensity;
    /**
     * Synthetic items from the fake-refresh menu entry. processNewItems and tryNukeOldPages put
     * them before the real items in each list they process.
     */
    ArrayList<FeedItem> fakeItems;
    /**
     * A root section shown in tab style. A restored state then gets a header group as page 0
     * before the saved groups.
     */
    boolean isTabRoot;
    private String sourceName;
    /**
     * From the arguments; -1 when absent.
     */
    int initialPageIndex;
    boolean pageStateReady;
    boolean endPageAdded;
    FlipAnimator flipAnimator;
    private Observer<AppStateHelper, AppStateHelper.Message, Activity> appStateListener;
    /**
     * Time of the last onPause while visible, or 0. accumulatePausedTime turns it into
     * pausedDuration.
     */
    private long pausedAt;
    /**
     * Paused milliseconds inside the current visible span, subtracted from layout time in
     * logSectionViewed and then reset.
     */
    private long pausedDuration;
    /**
     * newInstance sets this on the instance and not in the arguments bundle, so it lives only as
     * long as the retained instance.
     */
    SectionFragment$FLipHintType flipHintType;
    /**
     * Runnables waiting for more items, such as ad insertions that onAdReceived could not place. A
     * load-more that adds items runs them; a refresh drops them because their offsets belong to
     * the old list.
     */
    LinkedList<Runnable> pendingActions;
    PendingPage pendingPage;
    Invite pendingInvite;
    /**
     * One entry per flip-view page, in page order, ad pages included. checkViewGroupSync reports
     * when the two counts differ.
     */
    TrackedList<Group> groups;
    /**
     * A refresh's items while old pages remain behind the gap. addPages takes them before
     * ungroupedItems and lays them out without the existing groups.
     */
    TrackedList<FeedItem> pendingItems;
    /**
     * Items known but not yet on any page, in feed order. addUngroupedItem filters what enters,
     * and page building consumes from the front.
     */
    TrackedList<FeedItem> ungroupedItems;
    /**
     * The full item list last seen from the section. processNewItems compares each new list
     * against it, then replaces it.
     */
    TrackedList<FeedItem> knownItems;
    /**
     * Copy-on-write backed. addPages lays out from a snapshot of it, and onCreate removes the
     * sidebar groups that restored pages already show.
     */
    TrackedList<SidebarGroup> sidebarGroups;
    public Section section;
    public boolean itemFlagged;
    /**
     * Built on first use in showLoadingIndicator and reused afterwards.
     */
    LoadingPage loadingPage;
    /**
     * Set in onCreateView and nulled in onDestroyView, so callers check it for null. Its adapter
     * class is SectionFlipAdapter, which onOptionsItemSelected and showItemFlagged cast it to.
     */
    public FlipPageHost flipView;
    public Observer<FLAudioManager, FLAudioManager.AudioMessage, Object> audioListener;
    /**
     * The cover item shown on page 0. processNewItems and reload handling rebuild the cover only
     * when section.coverItem differs from it.
     */
    FeedItem coverItem;
    /**
     * The secondary cover shown on page 0. A refresh on the first page rebuilds page 0 when the
     * section's secondary cover differs.
     */
    FeedItem secondaryCover;
    /**
     * True while stale pages sit behind gapIndex. tryNukeOldPages clears it after removing them.
     */
    public boolean hasGap;
    /**
     * onCreate uses this, once, when the framework passes no saved state.
     */
    public Bundle savedState;
    /**
     * True when either launch flag in the arguments is set. It forces navSource and is passed to
     * pages.
     */
    boolean launchedFromThirdParty;
    FlipboardManager flipboardManager = FlipboardManager.instance;
    /**
     * Guards the lazy creation of adManager and adListener in initAds.
     */
    private final Object lock = new Object();
    /**
     * Items opened since the last viewed event, including videos played in place.
     */
    private int tapCount = 0;
    /**
     * Shared with each page through setItemDisplayedCounter and reported as number_items. It is
     * reset after each viewed event.
     */
    AtomicInteger itemCount = new AtomicInteger(0);
    boolean awaitingFirstPage = false;
    /**
     * compareAndSet on this pairs logResuming with logSectionViewed, so each visible span yields
     * one enter and at most one viewed event.
     */
    private AtomicBoolean visible = new AtomicBoolean(false);
    private boolean viewMismatchLogged = false;
    /**
     * Single-flight guard. addPages and tryCreateAndInsertAdPage proceed only when they flip it
     * from false to true, so page insertions never overlap.
     */
    final AtomicBoolean addingPages;
    public final FLAudioManager audioManager;

    /**
     * This helper, like the other access$ helpers in this class, casts getActivity() to
     * FlipboardActivity. It yields null while detached and throws ClassCastException under any
     * other activity type.
     */
    static FlipboardActivity access$3800(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$4200(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$4800(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$5600(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$5800(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$5900(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6000(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6100(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6200(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6300(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6400(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6500(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    // Debug check: reports items that appear on more than one page.
    static boolean checkDuplicateItems(SectionFragment fragment) {
        // Maps each item to the last page index it was seen on. The lookup relies on FeedItem's
        // equals and hashCode.
        Map<FeedItem, Integer> pageByItem = new ArrayMap<>();
        boolean foundDuplicate;
        // The scan runs only in developer mode; otherwise the result is false.
        if (FlipboardManager.instance.developerMode) {
            int pageIndex = 0;
            foundDuplicate = false;
            // Ad pages are skipped, but pageIndex still counts them, so reported indices match
            // flip-view positions.
            for (Group group : fragment.groups) {
                if (!(group instanceof Group.AdGroup)) {
                    for (FeedItem item : group.items) {
                        if (pageByItem.containsKey(item)) {
                            Log.main.info("Duplicate: " + item.id + "(" + item.type + ") on page " + pageByItem.get(item)
                                    + " and " + pageIndex + " while inserting page " + (fragment.groups.size() - 1));
                            // On a hit, the section's own list is checked for repeats too, to show
                            // whether the duplicate came from the feed itself.
                            Set<FeedItem> seenItems = new HashSet<>();
                            for (FeedItem sectionItem : fragment.section.items) {
                                if (seenItems.contains(sectionItem)) {
                                    Log.main.info("Duplicate in section list: " + sectionItem.id);
                                }
                                seenItems.add(sectionItem);
                            }
                            ToastUtil.showError((FlipboardActivity) fragment.getActivity(),
                                    "Duplicate item on page: " + pageByItem.get(item) + " and " + pageIndex);
                            foundDuplicate = true;
                        } else {
                            Log.main.info("Seen item id: " + item.id + " (" + item.type + ") on page " + pageIndex);
                        }
                        // Overwrites any earlier entry, so a third copy is reported against the
                        // most recent page.
                        pageByItem.put(item, pageIndex);
                    }
                }
                pageIndex++;
            }
        } else {
            foundDuplicate = false;
        }
        if (!foundDuplicate) {
            ToastUtil.showToast((FlipboardActivity) fragment.getActivity(), "No duplicates detected");
        }
        return foundDuplicate;
    }

    static FlipboardActivity access$6700(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6800(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$6900(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$7000(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$7100(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    /**
     * Builds a page with a hidden header and the back-to-top layout as content. It shares
     * itemCount like the pages built elsewhere.
     */
    static GroupPageView createBackToTopPage(SectionFragment fragment, Context context, Group group) {
        GroupPageView page = new GroupPageView(context, group, fragment.section, fragment.navSource);
        page.setItemDisplayedCounter(fragment.itemCount);
        page.setHeaderVisible(false);
        page.addContentView((ViewGroup) View.inflate(context, flipboard.app.R.layout.back_to_top_page, null));
        return page;
    }

    static FlipboardActivity access$7600(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    /**
     * Clears flipAnimator and returns null, so it can stand where an expression is needed.
     */
    static FlipAnimator clearFlipAnimator(SectionFragment fragment) {
        fragment.flipAnimator = null;
        return null;
    }

    static FlipboardActivity access$8100(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    static FlipboardActivity access$8200(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    /**
     * Sets hasFlipped and returns true, for use inside expressions.
     */
    static boolean markFlipped(SectionFragment fragment) {
        fragment.hasFlipped = true;
        return true;
    }

    /**
     * Marks the end page as added, so a section that reached its end gets it once; a refresh that
     * drops the pages after the first or behind the gap clears the mark.
     */
    final void setRemoveOnLoad() {
        endPageAdded = true;
    }

    /**
     * Sets pageStateReady and returns true, for use inside expressions.
     */
    static boolean markPageStateReady(SectionFragment fragment) {
        fragment.pageStateReady = true;
        return true;
    }

    static FlipboardActivity access$10000(SectionFragment fragment) {
        return (FlipboardActivity) fragment.getActivity();
    }

    public SectionFragment() {
        // Retained across configuration changes, so lists and listeners built in onCreate survive
        // view rebuilds.
        setRetainInstance(true);
        addingPages = new AtomicBoolean();
        audioManager = flipboardManager.getAudioManager();
    }

    @Override
    public final boolean onLongClick(View view) {
        FlipView currentFlipView = getFlipView();
        boolean handled;
        // Declines when the manager is locked, there is no flip view, or a flip animation is
        // running. Returning false leaves the long press unhandled.
        if (!flipboardManager.isLocked() && currentFlipView != null && currentFlipView.getRunningFlips() <= 0) {
            FlipboardActivity activity = (FlipboardActivity) getActivity();
            // Only an active activity can host the sheet; otherwise the press is not consumed.
            if (activity != null && activity.isActive) {
                UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                        .set(UsageEvent.CommonEventData.type, UsageEvent.EventAction.long_click)
                        .set(UsageEvent.CommonEventData.section_id, this.section.descriptor.remoteid).submit();
                // The item comes from a FeedItemHolder or else from the view's tag. When it is
                // null no sheet appears, but the press still counts as handled.
                FeedItem item = view instanceof FeedItemHolder ? ((FeedItemHolder) view).getItem()
                        : (FeedItem) view.getTag();
                MenuSheetView debugMenuView;
                // The debug menu is built only in debug mode and only for FeedItemHolder views.
                // Its seven entries get ids 0 to 6 in insertion order, and that listener receives
                // the host and view.
                if (FlipboardManager.instance.debugMode) {
                    FlipPageHost host = getFlipView();
                    if (view instanceof FeedItemHolder) {
                        debugMenuView = new MenuSheetView(getContext(), MenuSheetView.MenuType.LIST, null,
                                new SectionFragment$49(this, host, view));
                        Menu menu = debugMenuView.getMenu();
                        menu.add(0, 0, 0, "JSON Explorer");
                        menu.add(0, 1, 0, "Redo page and print scores to device log");
                        menu.add(0, 2, 0, "Get score for current box");
                        menu.add(0, 3, 0, "Remeasure current page");
                        menu.add(0, 4, 0, "Pick layout");
                        menu.add(0, 5, 0, "Check duplicates");
                        menu.add(0, 6, 0, "Preview share package");
                        debugMenuView.updateMenu();
                    } else {
                        debugMenuView = null;
                    }
                } else {
                    debugMenuView = null;
                }
                FlipboardActivity sheetActivity = (FlipboardActivity) getActivity();
                Section currentSection = this.section;
                SectionFragment$1 itemListener = new SectionFragment$1(this, view, item);
                // The sheet needs a section and a typed item that allows link sharing. Without
                // them the press is consumed silently.
                if (currentSection != null && item != null && item.type != null && item.canShareLink) {
                    MenuSheetView optionsView = new MenuSheetView(sheetActivity, MenuSheetView.MenuType.LIST,
                            new ItemActionSheet.MenuClickListener(sheetActivity, currentSection, item, "layout", itemListener,
                                    debugMenuView));
                    new MenuInflater(optionsView.getContext()).inflate(flipboard.app.R.menu.options_sheet,
                            optionsView.menu);
                    optionsView.updateMenu();
                    Menu menu = optionsView.getMenu();
                    // Add-to-magazine appears unless the app is in restricted mode.
                    if (item.canShareLink) {
                        FlipboardManager manager = FlipboardManager.instance;
                        if (!FlipboardManager.isRestrictedMode()) {
                            menu.findItem(flipboard.app.R.id.option_add_to_magazine).setVisible(true);
                        }
                    }
                    if (item.canShareUrl()) {
                        MenuItem shareItem = menu.findItem(flipboard.app.R.id.option_share);
                        // mutate() gives this menu icon its own drawable state, so the gray tint
                        // does not carry over to other users of the same resource.
                        Drawable icon = ColorParser.tint(shareItem.getIcon().mutate(),
                                sheetActivity.getResources().getColor(flipboard.app.R.color.gray40));
                        shareItem.setVisible(true).setIcon(icon);
                    }
                    menu.findItem(flipboard.app.R.id.option_show_tuning_menu).setVisible(true);
                    // Owners and the item's author may remove an item that has a magazine item id;
                    // only owners may also promote it to cover.
                    boolean isOwner = currentSection.isOwnedBy(FlipboardManager.instance.user);
                    boolean isAuthor = item.isAuthor(FlipboardManager.instance.user.uid);
                    String magazineItemId = FlipboardUtil.getMagazineItemId(currentSection, item);
                    if ((isOwner || isAuthor) && magazineItemId != null) {
                        menu.findItem(flipboard.app.R.id.option_remove_from_magazine).setVisible(true);
                        if (isOwner) {
                            menu.findItem(flipboard.app.R.id.option_promote_to_cover).setVisible(true);
                        }
                    }
                    if (item.canSaveImage()) {
                        menu.findItem(flipboard.app.R.id.option_save_image_to_disk).setVisible(true);
                    }
                    User user = SocialActions.flipboardManager.user;
                    // Read later appears when User.isOfflineMode() is true. It is titled with the
                    // configured service name when one exists, for example "Save to" plus that
                    // name, and otherwise with the plain read-later text.
                    if (User.isOfflineMode()) {
                        MenuItem readLaterItem = menu.findItem(flipboard.app.R.id.option_read_later);
                        ConfigService service = FlipboardManager.instance.user.getReadLaterService();
                        String title = service != null && service.getName() != null
                                ? Format.format(sheetActivity.getString(flipboard.app.R.string.save_to_service_format),
                                service.getName()) : sheetActivity.getString(flipboard.app.R.string.read_later);
                        readLaterItem.setVisible(true).setTitle(title);
                    }
                    // Bug reporting needs both debug and developer mode.
                    if (SocialActions.flipboardManager.debugMode && SocialActions.flipboardManager.developerMode) {
                        menu.findItem(flipboard.app.R.id.option_report_bug).setVisible(true);
                    }
                    if (debugMenuView != null) {
                        menu.findItem(flipboard.app.R.id.option_debug).setVisible(true);
                    }
                    optionsView.updateMenu();
                    // Constant 0 is the platform's long-press haptic effect.
                    sheetActivity.getContentView().performHapticFeedback(0);
                    // The sheet peeks at two thirds of the layout's height, for example 800 px of
                    // a 1200 px layout.
                    sheetActivity.bottomSheetLayout
                            .setPeekSheetTranslation(sheetActivity.bottomSheetLayout.getHeight() * 2 / 3);
                    sheetActivity.bottomSheetLayout.showWithSheetView(optionsView);
                    sheetActivity.onBottomSheetShown();
                }
                // Every press that reaches here counts as handled, whether or not a sheet was
                // shown.
                handled = true;
            } else {
                handled = false;
            }
        } else {
            handled = false;
        }
        return handled;
    }

    /**
     * Packs the creation parameters into the arguments bundle that onCreate reads back. The hint
     * type goes on the instance directly.
     */
    public static SectionFragment newInstance(String sectionId, boolean launchedFromSamsung, boolean launchedByStream,
            SectionFragment$FLipHintType hintType, int initialPageIndex, String source) {
        SectionFragment fragment = new SectionFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("extra_launched_from_samsung", launchedFromSamsung);
        bundle.putBoolean("launched_by_sstream", launchedByStream);
        bundle.putString("extra_section_id", sectionId);
        bundle.putString("source", source);
        bundle.putInt("extra_initial_page_index", initialPageIndex);
        fragment.flipHintType = hintType;
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Taken before any work, so a root section's openTime marks the start of creation.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // For a retained fragment with no framework state, the stashed savedState is used and
        // consumed, so it is applied once.
        if (bundle == null && savedState != null) {
            bundle = savedState;
            savedState = null;
        }
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        String sectionId = arguments.getString("extra_section_id");
        // May be null, for example when the id is unknown to the user. The else branch at the end
        // then finishes the activity, and none of the lists are created.
        section = FlipboardManager.instance.user.getSection(sectionId);
        this.launchedFromThirdParty = arguments.getBoolean("extra_launched_from_samsung")
                || arguments.getBoolean("launched_by_sstream");
        appStateListener = new SectionFragment$12(this);
        AppStateHelper.getInstance().addObserver(appStateListener);
        if (section != null) {
            boolean isRoot = section.isRootSection();
            // Only root sections are flagged open and timestamped here.
            if (isRoot) {
                section.isOpen.set(true);
                section.openTime = elapsedRealtime;
            }
            initialPageIndex = arguments.getInt("extra_initial_page_index", -1);
            FlipboardManager manager = FlipboardManager.instance;
            FlipboardManager$RootScreenStyle style = FlipboardManager.getRootScreenStyle();
            isTabRoot = isRoot && style == FlipboardManager$RootScreenStyle.TAB;
            // A new fragment starts with no gap, so a flag left by an earlier fragment on the same
            // section is cleared.
            section.gapPending = false;
            initialDensity = section.getItemDensityOverride();
            // The lists exist only when the section was found, which is why findPageIndexForItem
            // checks groups for null.
            groups = new TrackedList<>(new ArrayList<>(50));
            knownItems = new TrackedList<>(new ArrayList<>(50));
            pendingItems = new TrackedList<>(new LinkedList<>());
            ungroupedItems = new TrackedList<>(new LinkedList<>());
            sidebarGroups = new TrackedList<>(new CopyOnWriteArrayList<>());
            markReadEnabled = isRoot || section.markReadOnFlip;
            isFirstLoad = isRoot;
            // A copy is iterated so changes to section.items during the loop cannot break it.
            // Every item becomes known, but only those with an id go through addUngroupedItem's
            // filters.
            List<FeedItem> sectionItems = section.items;
            for (FeedItem item : sectionItems != null ? new ArrayList<>(sectionItems)
                    : Collections.<FeedItem>emptyList()) {
                knownItems.add(item);
                if (item.id != null) {
                    addUngroupedItem(item);
                }
            }
            // Restores the page index and saved groups. A tab root gets a fresh header group
            // first, so the saved pages follow it.
            if (bundle != null && bundle.containsKey("grouped_items")) {
                setCurrentPageIndex(bundle.getInt("current_view_index"));
                ArrayList<Group> savedGroups = bundle.getParcelableArrayList("grouped_items");
                if (isTabRoot) {
                    addGroup(GroupFactory.createHeaderGroup(section, knownItems));
                }
                for (Group group : savedGroups) {
                    // Invalid groups are dropped, so the restored page count may be lower than the
                    // saved one.
                    if (!group.isValid()) {
                        Log.main.error("Restored group is not valid, skipping");
                        continue;
                    }
                    addGroup(group);
                    // Items already on a restored page must not be laid out again.
                    removeFromUngrouped(group);
                    if (group.sidebarGroup != null) {
                        for (SidebarGroup sidebarGroup : sidebarGroups) {
                            // Removes only the first matching sidebar group, leaving any later
                            // duplicates.
                            if (sidebarGroup.samePage(group.sidebarGroup)) {
                                sidebarGroups.remove(sidebarGroup);
                                break;
                            }
                        }
                    }
                }
            }
            // Registered after the lists exist, since section messages lead to processNewItems and
            // page building.
            sectionListener = new SectionFragment$23(this);
            section.addObserver(sectionListener);
            this.sourceName = arguments.getString("source");
            // Maps known source names to event names, for example "contentGuide" becomes
            // "content_guide". Other values pass through unchanged.
            if (this.sourceName != null) {
                String source = this.sourceName;
                if ("masthead".equals(source)) {
                    source = "fast_section_switcher";
                } else if ("contentGuide".equals(source)) {
                    source = "content_guide";
                } else if ("sectionItem".equals(source)) {
                    source = "content_guide_brick";
                }
                navSource = source;
            }
            // A third-party launch overrides any mapped source with its own fixed value.
            if (this.launchedFromThirdParty) {
                navSource = "samsung_my_magazine";
            }
            // On a mobile connection the data warning appears unless the user has suppressed it.
            if (!FlipboardUtil.isDataWarningSuppressed() && NetworkManager.instance.isMobileConnection()) {
                ((FlipboardActivity) getActivity()).showDataUsageWarning();
            }
            // With the config flag on and the service carrying an account user id, the follow
            // dialog may show. The use counter rises on every such open, whether or not the dialog
            // appears.
            if (flipboardManager.getConfigSetting().enableFollowFlipboardOnServiceDialog) {
                ConfigService service = flipboardManager.getConfigService(section.descriptor.service);
                if (service.flipboardCompanyAccountUserId != null) {
                    if (SocialActions.shouldShowFollowDialog(service)) {
                        SocialActions.showFollowDialog((FlipboardActivity) getActivity(), service);
                    }
                    SocialActions.incrementTimesUsed(service.id);
                }
            }
        } else {
            // There is nothing to show without a section, so the host activity is closed.
            getActivity().finish();
            Log.main.info("Opened section fragment, but could not find the Section. sid: %s", sectionId);
        }
    }

    @Override
    public final void logResuming(boolean enteringSection) {
        super.logResuming(enteringSection);
        // A resume without a section is only reported.
        if (section == null) {
            UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "section_null_in_being_session");
        } else if (visible.compareAndSet(false, true)) {
            visibleStartTime = SystemClock.elapsedRealtime();
            // Reloads after a long absence. With an interval of 300 seconds, a return 301000 ms
            // after hiding starts a fetch. lastHiddenTime of 0 means the fragment was never
            // hidden, so the check is skipped.
            if (lastHiddenTime > 0L && visibleStartTime - lastHiddenTime
                    > FlipboardManager.instance.getConfigSetting().AutomaticReloadMinimumTimeIntervalAway * 1000L
                    && section.fetch(false, null, null)) {
                showFetchProgress();
                // needsReload stays false, so if the automatic fetch finds nothing new,
                // processNewItems shows no "no new items" toast.
                needsReload = false;
                reloadRequested = true;
            }
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, section.descriptor.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.details.partnerId)
                    .set(UsageEvent.CommonEventData.ad_type, section.adType)
                    .set(UsageEvent.CommonEventData.referring_section_id, section.referringSectionId)
                    .set(UsageEvent.CommonEventData.nav_from, navSource)
                    .set(UsageEvent.CommonEventData.item_density_override, section.getItemDensityOverride())
                    .set(UsageEvent.CommonEventData.type, section.descriptor.feedType)
                    .set(UsageEvent.CommonEventData.method, "self");
            // ad_id is attached only when positive.
            if (section.adId > 0) {
                event.set(UsageEvent.CommonEventData.ad_id, Integer.valueOf(section.adId));
            }
            // Paywalled services add the user's account status and subscription level.
            if (Account.hasPaywall(section.descriptor.service)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent.CommonEventData.partner_paywall_status,
                        user.getAccountStatus(section.descriptor.service));
                event.set(UsageEvent.CommonEventData.partner_paywall_access_level,
                        user.getSubscriptionLevel(section.descriptor.service));
            }
            event.submit();
            // Ads and impressions need a view, a loaded section and at least one page. The current
            // page is also told it is shown.
            if (flipView != null && section.isLoaded() && !groups.isEmpty()) {
                int currentViewIndex = flipView.getCurrentViewIndex();
                initAds(currentViewIndex);
                logImpressions(currentViewIndex);
                UsageTracker.instance.onSectionEntered();
                GroupPageView page = (GroupPageView) flipView.getViewAt(flipView.getCurrentViewIndex());
                if (page != null) {
                    page.onPageShown();
                }
            }
        }
    }

    @Override
    public final void logPausing(boolean leavingSection) {
        // While staying in the section, for example when switching tabs, the viewed event closes
        // the current span, and the next enter reports "tab" as its source.
        if (!leavingSection) {
            logSectionViewed("tab");
        }
        super.logPausing(leavingSection);
    }

    final void logProfileShown() {
        // Fires once, and only for profile sections.
        if (!profileShown && section.isProfile()) {
            profileShown = true;
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.show_user_profile,
                    UsageEvent.EventCategory.section);
            event.set(UsageEvent.CommonEventData.section_id, section.descriptor.remoteid);
            boolean hasMagazines = false;
            if (section.sidebarGroups != null) {
                // A profile counts as having magazines when any sidebar group whose id contains
                // "magazine" or "contributor" has items.
                for (SidebarGroup group : section.sidebarGroups) {
                    if ((group.groupId.contains("magazine") || group.groupId.contains("contributor"))
                            && group.items.size() > 0) {
                        hasMagazines = true;
                        break;
                    }
                }
            }
            // Four outcomes, from own or other profile crossed with having magazines or not. An
            // own profile with such a group gives "self_with_magazines".
            String profileType = hasMagazines ? section.isOwnProfile() ? "self_with_magazines" : "other_with_magazines"
                    : section.isOwnProfile() ? "self_without_magazines" : "other_without_magazines";
            event.set(UsageEvent.CommonEventData.type, profileType);
            if (navSource != null) {
                event.set(UsageEvent.CommonEventData.nav_from, navSource);
            }
            event.submit();
        }
    }

    private void removeFromUngrouped(Group group) {
        // When the group's header item is found and removed, the group's items are left alone.
        // Otherwise each item is removed, and a "list" item removes the items that refer to it
        // instead of itself.
        if (group.header == null || !ungroupedItems.remove(group.header.item)) {
            for (FeedItem item : group.items) {
                if (item.isType("list")) {
                    ungroupedItems.removeAll(item.referredByItems);
                    continue;
                }
                ungroupedItems.remove(item);
            }
        }
    }

    private void addUngroupedItem(FeedItem item) {
        boolean isDuplicate = false;
        // Remembered even when the item later turns out to be muted or a duplicate.
        if (item.preselected) {
            preselectedItem = item;
        }
        // Items the user muted for this section are ignored completely.
        if (!flipboardManager.user.isItemMuted(item, section.descriptor.remoteid)) {
            boolean inGroups = false;
            // Scans every group's items and header item. The continue only skips the header check
            // once the item is found.
            for (Group group : groups) {
                if (group.items.contains(item)) {
                    inGroups = true;
                    continue;
                }
                if (group.header != null && group.header.item != null && group.header.item.equals(item)) {
                    inGroups = true;
                }
            }
            boolean inUngrouped = ungroupedItems.contains(item);
            if (inUngrouped) {
                templateLog.warning("Duplicate item in ungrouped items: %s", item);
            }
            if (inGroups || inUngrouped) {
                isDuplicate = true;
            }
            // Only items that are new, typed, of an allowed type and supported by FeedItemFilter
            // are queued.
            if (!isDuplicate && item.type != null && ungroupedItemTypes.contains(item.type.toLowerCase())
                    && FeedItemFilter.isSupported(item)) {
                ungroupedItems.add(item);
            }
            // In debug mode, duplicates are reported with the group count and where they were
            // found.
            if (isDuplicate && FlipboardManager.instance.debugMode) {
                FlipboardUtil.reportError(new IllegalStateException("Duplicates detected"),
                        FlipboardUtil.ErrorSeverity.INFO, "Number of groups: " + groups.size()
                        + "\nDuplicate in grouped: " + inGroups + "\nDuplicate in ungrouped: " + inUngrouped);
            }
        }
    }

    /**
     * Does nothing without an activity. Otherwise it logs the acceptance, then asks
     * ContributorManager to accept the invite, with a callback that receives the activity and
     * invite.
     */
    final void acceptInvite(Invite invite) {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            UsageEvent.create(UsageEvent.EventAction.accept_contributor_invite, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.section_id, section.descriptor.remoteid)
                    .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget).submit();
            FlipboardManager manager = flipboardManager;
            String magazineTarget = invite.magazineTarget;
            String inviteToken = invite.inviteToken;
            SectionFragment$3 callback = new SectionFragment$3(this, activity, invite);
            new ContributorManager(manager, FlipboardManager.instance.user).acceptInvite(magazineTarget, inviteToken,
                    callback);
        }
    }

    final void processNewItems(List<FeedItem> items, boolean isRefresh) {
        // Must run on the main thread, because it mutates groups and the flip view.
        FlipboardManager.checkMainThread("processNewItems");
        // Changes the caller's list in place by putting the fake items first.
        if (fakeItems != null) {
            items.addAll(0, fakeItems);
        }
        // A profile without a profile cover shows the children of its leading group item in its
        // place.
        if (!items.isEmpty() && items.get(0) != null && items.get(0).isGroup() && section.isProfile()
                && !section.hasProfileCover()) {
            FeedItem groupItem = items.remove(0);
            if (groupItem.items != null && !groupItem.items.isEmpty()) {
                items.addAll(0, groupItem.items);
            }
        }
        dismissFetchProgress();
        // Both flags are captured and cleared, so each fetch result uses them once.
        boolean wasReloadRequested = reloadRequested;
        boolean wasReloadNeeded = needsReload;
        needsReload = false;
        reloadRequested = false;
        if (!isRefresh) {
            // Skip the prefix that is already known; only the rest is new.
            int index = 0;
            // Known [A,B,C] with new [A,B,C,D,E] stops at index 3, so only D and E are new. The
            // first mismatch ends the scan and everything after it is treated as new.
            while (index < knownItems.size() && index < items.size()) {
                if (knownItems.get(index).equals(items.get(index))) {
                    index++;
                    continue;
                }
                if (FlipboardManager.instance.debugMode) {
                    ExceptionHandler.saveException(
                            new IllegalStateException("Mismatch between known items and new items"),
                            new CrashContext());
                } else {
                    UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "SectionFragment_mismatch_in_load_more");
                }
                break;
            }
            if (index < items.size()) {
                boolean addedItems = false;
                for (FeedItem item : items.subList(index, items.size())) {
                    // Header items and section covers are left out of the queue.
                    if (item.id != null && !section.isHeaderItem(item) && !item.isSectionCover()) {
                        addUngroupedItem(item);
                        addedItems = true;
                    }
                }
                // Queued actions run only when something was added. They run from a copy because
                // they may queue new actions.
                if (addedItems) {
                    if (pendingActions != null) {
                        ArrayList<Runnable> actions = new ArrayList<>(pendingActions);
                        pendingActions.clear();
                        for (Runnable action : actions) {
                            action.run();
                        }
                    }
                    FlipboardManager.checkMainThread("SectionFragment:needMorePages");
                    // Three pages are added when fewer than three exist beyond the current one.
                    // With 5 groups and current page 2, 5 - 1 - 2 = 2, so pages are added.
                    if (flipView != null && groups.size() - 1 - currentPageIndex < 3) {
                        addPages(3, false, true);
                    } else {
                        setLoadingState(false);
                    }
                }
            } else if (wasReloadRequested && FlipboardManager.instance.debugMode) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                activity.getToaster().show(0, activity.getString(flipboard.app.R.string.no_new_items) + " oops");
            }
        } else {
            // A refresh drops queued actions, whose offsets referred to the old list.
            if (pendingActions != null) {
                pendingActions.clear();
            }
            boolean allKnown = true;
            int index = 0;
            FeedItem item;
            // Each pass reads the next item, and the update step records whether it is known. The
            // loop stops after the first unknown item. An empty list leaves allKnown true.
            for (; index < items.size() && allKnown; allKnown = knownItems.contains(item), index++) {
                item = items.get(index);
            }
            // Nothing changes when the new list has the same length and every item is already
            // known.
            if (!(items.size() == knownItems.size() & allKnown)) {
                // Three cases: on the first page of a covered section, the pages are rebuilt in
                // place; deeper in the section, a gap is left; with no pages or view yet, the
                // queue is refilled.
                if (!groups.isEmpty() && flipView != null) {
                    if (currentPageIndex == 0 && (section.hasSectionCover() || section.hasProfileCover())) {
                        FeedItem newCover = section.coverItem;
                        // The cover page is rebuilt only when the section's cover item changed.
                        if (newCover != null && !newCover.equals(coverItem)) {
                            showSectionCover();
                        }
                        FeedItem newSecondaryCover = section.secondaryCoverItem;
                        // A changed secondary cover replaces group 0 and flip page 0 with a
                        // freshly laid-out page.
                        if (newSecondaryCover != null && !newSecondaryCover.equals(secondaryCover)) {
                            secondaryCover = section.secondaryCoverItem;
                            Group group = GroupFactory.createCoverGroup(section, secondaryCover);
                            if (!groups.isEmpty()) {
                                groups.remove(0);
                            }
                            addGroupAt(0, group);
                            GroupPageView page = SectionPageFactory.getPageForGroup((FlipboardActivity) getActivity(),
                                    section, group, itemCount, this, this, navSource);
                            page.markSecondaryCover();
                            page.setScrubber(scrubber);
                            page.setIsOpenedFromThirdParty(this.launchedFromThirdParty);
                            page.prepareLayout();
                            page.updateLayout();
                            flipView.setPage(0, (FlipPage) page, null);
                        }
                        // Every page after the first leaves both groups and the flip view, so the
                        // end page may be added again.
                        groups.subList(1, groups.size()).clear();
                        endPageAdded = false;
                        while (flipView.getNumberOfPages() > 1) {
                            flipView.removePageAt(1);
                        }
                        ungroupedItems.clear();
                        for (FeedItem newItem : items) {
                            // The secondary cover is compared by reference and skipped, because
                            // page 0 already shows it.
                            if (!newItem.isSectionCover() && newItem != newSecondaryCover) {
                                addUngroupedItem(newItem);
                            }
                        }
                    } else {
                        // A covered section loses its cover page here.
                        if (section.hasSectionCover() || section.hasProfileCover()) {
                            groups.remove(0);
                            flipView.removePageAt(0);
                        }
                        User user = FlipboardManager.instance.user;
                        int size = items.size();
                        for (int i = 0; i < size; i++) {
                            FeedItem newItem = items.get(i);
                            // Muted items never enter the pending list.
                            if (!user.isItemMuted(newItem, null)) {
                                pendingItems.add(newItem);
                            }
                        }
                        ungroupedItems.clear();
                        // A refresh the user did not request marks the fragment as waiting for its
                        // first new page.
                        if (!wasReloadRequested) {
                            awaitingFirstPage = true;
                        }
                        // With gapIndex 0, pages built from pendingItems insert at or before the
                        // gap and push it forward. The old pages behind it stay until
                        // tryNukeOldPages runs.
                        gapIndex = 0;
                        hasGap = true;
                        section.gapPending = true;
                    }
                } else {
                    ungroupedItems.clear();
                    for (FeedItem newItem : items) {
                        addUngroupedItem(newItem);
                    }
                }
                // Ad pages are removed and the ad manager reset before new pages are built.
                clearAdPages();
                // Position is kept unless everything was already known and the user is on page 0.
                addPages(3, wasReloadRequested, !allKnown || currentPageIndex != 0);
            } else if (flipView != null) {
                // The pages stay; their headers take the section's title, which the fetch may
                // have changed.
                for (FlipPage3 page : flipView.getFlippableViews()) {
                    if (page.getChild() instanceof GroupPageView) {
                        ((GroupPageView) page.getChild()).refreshToolbar();
                    }
                }
            }
            // A user reload with nothing new either shows a changed cover or tells the user no new
            // items arrived.
            if (allKnown && wasReloadNeeded) {
                FeedItem newCover = section.coverItem;
                if (newCover != null && !newCover.equals(coverItem)) {
                    showSectionCover();
                } else {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    if (activity != null) {
                        activity.getToaster().show(0, activity.getString(flipboard.app.R.string.no_new_items));
                    }
                }
            }
        }
        // Both paths end with knownItems equal to the list just processed.
        knownItems.clear();
        knownItems.addAll(items);
    }

    public final void onBackToTopClicked(View view) {
        if (flipView != null && flipView.getFlippableViews() != null) {
            // Sections flagged reloadOnBackToTop refetch instead of flipping back.
            if (section.reloadOnBackToTop) {
                reloadSection();
            } else {
                getFlipView().flipToTop();
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Transient sections save nothing, so they start empty after recreation.
        if (!section.isTransient) {
            ArrayList<Group> groupsToSave = new ArrayList<>(groups);
            int pageIndex = currentPageIndex;
            Iterator<Group> iterator = groupsToSave.iterator();
            int position = 0;
            // Ad pages are not saved; shift the saved index for each one removed before it.
            while (iterator.hasNext()) {
                if (iterator.next() instanceof Group.AdGroup) {
                    iterator.remove();
                    // Ad pages are not saved, so the index shifts down by one for each ad page at
                    // or before it. Groups [A, Ad, B, C] with current 3 save [A, B, C] with index
                    // 2. Sitting on the ad in [A, Ad, B] with current 1 saves index 0. The
                    // pageIndex > 0 test keeps it non-negative.
                    if (position <= pageIndex && pageIndex > 0) {
                        pageIndex--;
                    }
                    continue;
                }
                position++;
            }
            bundle.putInt("current_view_index", pageIndex);
            bundle.putParcelableArrayList("grouped_items", groupsToSave);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        int index = 0;
        // Both bus subscriptions are remade for each created view, and
        // LifecycleTransformers.bindFragment ties them to this fragment.
        sectionEvents.subject.lift(OperatorAsObservable.instance()).compose(LifecycleTransformers.bindFragment(this)).subscribe(new SectionFragment$4(this));
        flipboardManager.user.uiBus.subject.lift(OperatorAsObservable.instance()).compose(LifecycleTransformers.bindFragment(this))
                .subscribe(new SectionFragment$5(this));
        FlipPageHost result;
        // Without a section there is no view; onCreate already finished the activity.
        if (section == null) {
            result = null;
        } else {
            // Records this section as the last one opened.
            FlipboardManager.instance.appState.lastSectionId = section.descriptor.remoteid;
            Context context = inflater.getContext();
            flipView = new SectionFlipAdapter(context, this);
            ((FlipboardActivity) getActivity()).setupFlipView(flipView);
            FlipPageHost host = flipView;
            // Flip events are observed on the main thread. Each branch below subscribes to this
            // stream on its own, and one moves to the computation scheduler after a main-thread
            // step.
            Observable flipEventStream = host.flipEvents.subject.lift(OperatorAsObservable.instance()).compose(LifecycleTransformers.bindFragment(this))
                    .observeOn(AndroidSchedulers.mainThread());
            flipEventStream.filter(new SectionFragment$11(this)).doOnNext(new SectionFragment$10(this, host)).subscribe();
            flipEventStream.filter(new SectionFragment$15(this)).doOnNext(new SectionFragment$14(this, host)).observeOn(rx.schedulers.Schedulers.computation())
                    .doOnNext(new SectionFragment$13(this)).subscribe();
            Observable markReadStream = flipEventStream.filter(new SectionFragment$19(this))
                    .doOnNext(new SectionFragment$18(this)).filter(new SectionFragment$17(this, host));
            // The config value is in seconds; 2 gives a 2000 ms delay, run on the main thread,
            // before marking the last page read.
            long delay = (long) FlipboardManager.instance.getConfigSetting().MarkLastPageReadDelay * 1000L;
            TimeUnit unit = TimeUnit.MILLISECONDS;
            Scheduler scheduler = AndroidSchedulers.mainThread();
            markReadStream.delay(delay, unit, scheduler)
                    .doOnNext(new SectionFragment$16(this, host)).subscribe();
            flipEventStream.doOnNext(new SectionFragment$20(this, host)).subscribe();
            flipView.setOnTouchListener(new SectionFragment$6(this));
            if (tabletLayout) {
                scrubber = (SectionScrubber) View.inflate(context, flipboard.app.R.layout.section_scrubber, null);
                String service = section.descriptor.service;
                // One particular service id hides the scrubber's labels.
                if (service != null && service.equals("nytimes")) {
                    scrubber.hideLabels();
                }
                SectionScrubber sectionScrubber = scrubber;
                User user = flipboardManager.user;
                boolean showCompose = User.isOfflineMode();
                FlipboardManager manager = FlipboardManager.instance;
                FlipboardManager.checkMainThread("SectionScrubber:showCompose");
                // INVISIBLE, unlike GONE, keeps the compose button's space in the scrubber layout.
                if (showCompose) {
                    sectionScrubber.composeButton.setVisibility(View.VISIBLE);
                } else {
                    sectionScrubber.composeButton.setVisibility(View.INVISIBLE);
                }
                scrubber.setScrubberListener(this);
                scrubber.updateAudioControl();
                container.addView(scrubber);
            }
            // A refresh queued on the section runs now, behind the loading page.
            if (section.pendingRefresh != null) {
                section.clearPendingRefresh();
                showLoadingIndicator();
                section.fetch(false, null, null);
            } else if (groups.isEmpty()) {
                showLoadingIndicator();
                setLoadingState(true);
                if (section.isLoaded()) {
                    addPages(2, false, false);
                } else if (SystemClock.elapsedRealtime() - section.lastFetchTime > 600000L) {
                    section.fetch(false, null, null);
                } else {
                    section.restoreFromCache().delaySubscription(new SectionFragment$8(this)).subscribe(new SectionFragment$7(this));
                }
                logProfileShown();
                // The scrubber starts with a single page while loading.
                setScrubberPages(1);
            } else {
                // With retained groups, views are rebuilt from a copy. Ad pages are recreated from
                // their stored results, other groups get null entries, and $9 receives both lists
                // once stored items load.
                List<Group> groupsCopy = new ArrayList<>(groups);
                List<GroupPageView> adPages = new ArrayList<>(groupsCopy.size());
                FragmentActivity activity = getActivity();
                for (; index < groupsCopy.size(); index++) {
                    Group group = groupsCopy.get(index);
                    if (group instanceof Group.AdGroup) {
                        AdResult adResult = ((Group.AdGroup) group).adResult;
                        // An ad group without an asset gets no entry here.
                        if (adResult.asset != null) {
                            GroupPageView adPage = new AdPageView(activity, group, section, navSource, adResult.ad);
                            AdItemView adView = (AdItemView) View.inflate(activity, flipboard.app.R.layout.item_ad,
                                    null);
                            int width = ViewUtils.getScreenWidth();
                            boolean debugEnabled = flipboardManager.debugMode;
                            adView.bindAd(adResult, width, ViewUtils.getContentHeight(activity));
                            adPage.addContentView(adView);
                            adPage.isAdPage = true;
                            adPages.add(adPage);
                        }
                    } else {
                        adPages.add(null);
                    }
                }
                section.loadStoredItems().subscribe(new SectionFragment$9(this, adPages, groupsCopy));
            }
            result = flipView;
        }
        return result;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The scrubber sits above the flip view and hides while the current page is an ad.
        if (tabletLayout) {
            scrubber.bringToFront();
            if (flipView.getViewAt(flipView.getCurrentViewIndex()) instanceof AdPageView) {
                scrubber.setVisibility(View.INVISIBLE);
            } else {
                flipView.getViewAt(flipView.getCurrentViewIndex());
                scrubber.setVisibility(View.VISIBLE);
            }
        }
        // A preselected item opens straight into a detail screen. It uses DetailActivity when the
        // item has a source magazine URL and access other than NONE, and the stay-on-rotation
        // variant otherwise. Clearing it afterwards makes this happen once.
        if (preselectedItem != null) {
            MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(getActivity(), preselectedItem);
            boolean useDetailActivity = preselectedItem.sourceMagazineURL != null
                    && accessType != MeteringHelper.AccessType.NONE;
            Intent intent = new Intent(getActivity(),
                    useDetailActivity ? DetailActivity.class : DetailActivityStayOnRotation.class);
            intent.putExtra("source", sourceName != null ? sourceName : "layout");
            if (adManager != null) {
                intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
            }
            intent.putExtra("extra_item_ids", new String[]{preselectedItem.id});
            startDetailActivity(intent, preselectedItem, null);
            preselectedItem = null;
        }
    }

    @Override
    public final void onDestroyView() {
        // Flips are folded into flipCount before the view is dropped, so the viewed event still
        // counts them.
        if (flipView != null) {
            flipView.setOnTouchListener(null);
            flipCount += flipView.flipCount;
            flipView = null;
        }
        // The ad observer goes with the view; initAds registers a new one when needed.
        if (adManager != null && adListener != null) {
            adManager.removeObserver(adListener);
            adListener = null;
        }
        // Stores when the section was last viewed, under the key "last_viewed_" plus its remote
        // id.
        if (section != null) {
            section.gapPending = false;
            section.lastViewedTime = SystemClock.elapsedRealtime();
            flipboardManager.prefs.edit().putLong("last_viewed_" + section.descriptor.remoteid,
                    section.lastViewedTime).apply();
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Added in onCreate, which a retained instance does not run again after its view is
        // rebuilt, so the observer stays until the fragment itself goes.
        AppStateHelper.getInstance().removeObserver(appStateListener);
        // The section observer added in onCreate is removed only when the fragment itself is
        // destroyed.
        if (section != null && sectionListener != null) {
            section.removeObserver(sectionListener);
        }
        if (audioManager != null && audioListener != null) {
            audioManager.removeObserver(audioListener);
        }
        if (adManager != null) {
            if (adListener != null) {
                adManager.removeObserver(adListener);
                adListener = null;
            }
            adManager.setVisiblePage(-1, false);
        }
        if (scrubber != null) {
            scrubber.setScrubberListener(null);
        }
        // A final viewed event with no next source. It does nothing if the fragment is already
        // hidden.
        logSectionViewed(null);
    }

    public final void logSectionViewed(String nextNavSource) {
        // Runs once per visible span, matching logResuming's compareAndSet.
        if (visible.compareAndSet(true, false)) {
            lastHiddenTime = SystemClock.elapsedRealtime();
            accumulatePausedTime();
            // Visible time minus paused time. Shown at 10000 ms, hidden at 70000 ms with 15000 ms
            // paused gives 45000 ms.
            long layoutTimeSpent = lastHiddenTime - visibleStartTime - pausedDuration;
            pausedDuration = 0L;
            // Flips on the live view are folded in and its counter reset, so they are not counted
            // twice.
            if (flipView != null) {
                flipCount += flipView.flipCount;
                flipView.flipCount = 0;
            }
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.viewed, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.section_id, section.descriptor.remoteid)
                    .set(UsageEvent.CommonEventData.partner_id, section.details.partnerId)
                    .set(UsageEvent.CommonEventData.item_density_override, section.getItemDensityOverride())
                    .set(UsageEvent.CommonEventData.ad_type, section.adType)
                    .set(UsageEvent.CommonEventData.referring_section_id, section.referringSectionId)
                    .set(UsageEvent.CommonEventData.nav_from, navSource)
                    .set(UsageEvent.CommonEventData.type, section.descriptor.feedType)
                    .set(UsageEvent.CommonEventData.layout_time_spent, Long.valueOf(layoutTimeSpent))
                    .set(UsageEvent.CommonEventData.tap_count, Integer.valueOf(tapCount))
                    .set(UsageEvent.CommonEventData.number_items, Integer.valueOf(itemCount.get()))
                    .set(UsageEvent.CommonEventData.flip_count, Integer.valueOf(flipCount + 1))
                    .set(UsageEvent.CommonEventData.method, "self");
            if (section.adId > 0) {
                event.set(UsageEvent.CommonEventData.ad_id, Integer.valueOf(section.adId));
            }
            tapCount = 0;
            itemCount.set(0);
            flipCount = 0;
            // Time in opened activities is added. Values outside 0 to 43200000 ms (12 hours) are
            // left out of the event and reported.
            long timeSpent = layoutTimeSpent + resultActiveTime;
            if (timeSpent <= 43200000L && timeSpent >= 0L) {
                event.set(UsageEvent.CommonEventData.time_spent, Long.valueOf(timeSpent));
            } else {
                Log.main.error("time_spent in section is too high/low to be accurate");
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "invalid_time_spent_in_section");
            }
            resultActiveTime = 0L;
            if (Account.hasPaywall(section.descriptor.service)) {
                User user = FlipboardManager.instance.user;
                event.set(UsageEvent.CommonEventData.partner_paywall_status,
                        user.getAccountStatus(section.descriptor.service));
                event.set(UsageEvent.CommonEventData.partner_paywall_access_level,
                        user.getSubscriptionLevel(section.descriptor.service));
            }
            event.submit();
            // The next enter event reports this as its source.
            navSource = nextNavSource;
        }
    }

    private void accumulatePausedTime() {
        // pausedAt of 0 means no pause is open.
        if (pausedAt > 0L) {
            pausedDuration += SystemClock.elapsedRealtime() - pausedAt;
            pausedAt = 0L;
        }
    }

    @Override
    public final void onPause() {
        // Pauses are timed only while visible, so a pause while hidden never reduces layout time.
        if (visible.get()) {
            pausedAt = SystemClock.elapsedRealtime();
        }
        super.onPause();
    }

    @Override
    public final void onResume() {
        // The pause just ending is counted before resuming.
        accumulatePausedTime();
        super.onResume();
        Activity activity = getActivity();
        if (this.section != null) {
            User user = flipboardManager.user;
            Section currentSection = this.section;
            // The activity closes when the section is in neither the user's sections nor the
            // temporary ones, for example after it was removed elsewhere.
            if (!user.sections.contains(currentSection) && !user.tempSections.contains(currentSection)
                    && activity != null) {
                activity.finish();
            }
        }
    }

    public static void showContributorHint(FlipboardActivity activity, Intent intent) {
        // One-shot: the extra is removed after the dialog is shown, so handling the same intent
        // again shows nothing.
        if (intent.getBooleanExtra("show_contributor_hint", false)) {
            ConfirmDialog dialog = new ConfirmDialog();
            // The magazine name extra falls back to the generic contributor-magazines title.
            dialog.message = Format.format(activity.getResources()
                    .getString(flipboard.app.R.string.accept_invite_flip_button_hint_message),
                    intent.getExtras().getString("show_contributor_hint_magazine_name",
                    activity.getString(flipboard.app.R.string.contributor_magazines_title)));
            dialog.setPositiveButton(flipboard.app.R.string.ok_button);
            dialog.show(activity.getSupportFragmentManager(), "contribute_hint");
            intent.removeExtra("show_contributor_hint");
        }
    }

    public static void showNewMagazineHint(FlipboardActivity activity, Intent intent) {
        // One-shot like the contributor hint: the extra is removed once the dialog is shown.
        if (intent.getBooleanExtra("show_new_magazine_education", false)) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.message = Format.format("%s\n\n%s",
                    activity.getString(flipboard.app.R.string.group_mag_edu_flip_hint_text1),
                    activity.getString(flipboard.app.R.string.group_mag_edu_flip_hint_text2));
            dialog.setPositiveButton(flipboard.app.R.string.ok_button);
            dialog.show(activity.getSupportFragmentManager(), "new_magazine_hint");
            intent.removeExtra("show_new_magazine_education");
        }
    }

    @Override
    @TargetApi(16)
    public final void onClick(View view) {
        // Ignored while the manager is locked or shutting down, or for a null view.
        if (!FlipboardManager.instance.isLocked() && view != null && !FlipboardManager.instance.isShuttingDown()) {
            FeedItem item = (FeedItem) view.getTag();
            // Items come from the view's tag; untagged views and section covers do nothing.
            if (item != null && !item.isSectionCover()) {
                UsageTracker.instance.logEvent("nanoTappedItem");
                // Ad clicks are tracked first. A group-type ad uses the tapped item's click data;
                // any other ad uses its own.
                if (item.flintAd != null) {
                    if (item.flintAd.item.isGroup()) {
                        FLAdManager.trackClick(item.clickValue, item.clickTrackingUrls);
                    } else {
                        FLAdManager.trackClick(item.flintAd.click_value, item.flintAd.click_tracking_urls);
                    }
                }
                // Section links open as a new section and albums open through SocialActions.
                // Everything else goes to openItem.
                if (item.isSection() && item.section != null && item.section.remoteid != null) {
                    AccountFlowLauncher.openSection((FlipboardActivity) getActivity(),
                            new Section(item.getDetailSectionLink()), "layout");
                } else if (item.isAlbum()) {
                    SocialActions.openSectionFromItem(item, (FlipboardActivity) getActivity(), "item-album");
                } else {
                    openItem(item, view, false);
                }
            }
        }
    }

    private void openItem(FeedItem item, View view, boolean useSourceName) {
        boolean useDetailActivity = true;
        // Status items open their comments instead of a detail screen.
        if (item.isStatus()) {
            SocialActions.openComments(item, section, (FlipboardActivity) getActivity(), "layout_item");
        } else {
            Intent intent;
            // On phones, unless the detail-to-detail preference is set, one item opens. Everywhere
            // else every readable item on the pages is passed along.
            if (!FlipboardManager.instance.prefs.getBoolean("detail_to_detail_on_phone", false)
                    && !FlipboardApplication.instance.isTablet) {
                // Videos play in place and count as a tap, so no intent is built.
                if (item.isVideo()) {
                    VideoUtil.playVideo(getActivity(), item, section.descriptor.remoteid, true);
                    tapCount++;
                    intent = null;
                } else {
                    MeteringHelper.AccessType accessType = MeteringHelper.getAccessType(getActivity(), item);
                    // The stay-on-rotation variant is used unless the item has a source magazine
                    // URL and access other than NONE.
                    if (item.sourceMagazineURL == null || accessType == MeteringHelper.AccessType.NONE) {
                        useDetailActivity = false;
                    }
                    if (item.sourceMagazineURL != null) {
                        // The URL is normalized on the item itself, so later readers see the
                        // normalized form.
                        item.sourceMagazineURL = FlipboardUtil.normalizeUrl(item.sourceMagazineURL, false);
                    }
                    intent = new Intent(getActivity(),
                            useDetailActivity ? DetailActivity.class : DetailActivityStayOnRotation.class);
                    intent.putExtra("source", useSourceName && sourceName != null ? sourceName : "layout");
                    intent.putExtra("sid", section.descriptor.remoteid);
                }
            } else {
                // Collect the ids of every readable item so the detail view can page through them.
                intent = new Intent(getActivity(), DetailActivity.class);
                ArrayList<String> itemIds = new ArrayList<>();
                Iterator<Group> iterator = groups.iterator();
                int pageIndex = 0;
                while (iterator.hasNext()) {
                    for (FeedItem groupItem : iterator.next().items) {
                        // Sections, statuses and untyped items are left out.
                        if (groupItem.type != null && !groupItem.isSection() && !groupItem.isStatus()) {
                            // Albums contribute only as many ids as their template shows; a
                            // template of 4 with 6 children adds the first 4. The page is looked
                            // up at the group's index.
                            if (groupItem.isAlbum()) {
                                FlipPageHost host = getFlipView();
                                if (host != null) {
                                    GroupPageView page = (GroupPageView) host.getViewAt(pageIndex);
                                    if (page != null) {
                                        View firstView = page.itemViews.get(0);
                                        if (firstView instanceof AlbumItemView) {
                                            SectionPageTemplate albumTemplate = ((AlbumItemView) firstView)
                                                    .getAlbumTemplate();
                                            if (albumTemplate != null && groupItem.items != null) {
                                                int count = Math.min(albumTemplate.getNumberOfItems(),
                                                        groupItem.items.size());
                                                for (int i = 0; i < count; i++) {
                                                    itemIds.add(groupItem.items.get(i).id);
                                                }
                                            }
                                        }
                                    }
                                }
                                continue;
                            }
                            if (groupItem.id != null) {
                                itemIds.add(groupItem.id);
                                continue;
                            }
                            // Items without an id contribute the ids of the items referring to
                            // them.
                            if (groupItem.referredByItems != null) {
                                for (FeedItem referrer : groupItem.referredByItems) {
                                    itemIds.add(referrer.id);
                                }
                            }
                        }
                    }
                    pageIndex++;
                }
                String[] ids = new String[itemIds.size()];
                itemIds.toArray(ids);
                intent.putExtra("source", "layout");
                intent.putExtra("extra_item_ids", ids);
                intent.putExtra("sid", section.descriptor.remoteid);
            }
            if (intent != null) {
                // Carries the ad manager's page count; onActivityResult reads it back from the
                // result.
                if (adManager != null) {
                    intent.putExtra("pages_since_last_ad", adManager.pagesSinceLastAd);
                }
                startDetailActivity(intent, item, view);
            }
        }
    }

    @TargetApi(16)
    private void startDetailActivity(Intent intent, FeedItem item, View view) {
        // Every detail launch records the item's source magazine and tags the intent with this
        // section and the item. Request code 20034 brings the result back to onActivityResult,
        // which moves to the page of the last viewed item.
        SourceMagazineTracker.recordSourceMagazine(item);
        intent.putExtra("sid", section.descriptor.remoteid);
        intent.putExtra("extra_current_item", item.id);
        intent.putExtra("extra_opened_from_section_fragment", true);
        // Tablets from API 16 use a scale-up animation from the tapped view; elsewhere image items
        // fade in.
        if (FlipboardApplication.instance.isTablet && Build.VERSION.SDK_INT >= 16 && view != null) {
            view.getLocationInWindow(new int[2]);
            Bundle options = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.getWidth(), view.getHeight())
                    .toBundle();
            getActivity().startActivityForResult(intent, 20034, options);
        } else {
            getActivity().startActivityForResult(intent, 20034);
            if (item.isImage()) {
                getActivity().overridePendingTransition(flipboard.app.R.anim.fade_in, 0);
            }
        }
        // Counted for the viewed event's tap_count.
        tapCount++;
    }

    static void prefetchNearbyItems(int startPage, List<Group> pages) {
        List<FeedItem> nearbyItems = new LinkedList<>();
        // Covers at most six pages from startPage, clamped to the list. Start 3 with 5 pages gives
        // pages 3 and 4.
        int endPage = Math.min(pages.size(), startPage + 6);
        for (int pageIndex = Math.max(0, startPage); pageIndex < endPage; pageIndex++) {
            for (FeedItem item : pages.get(pageIndex).items) {
                nearbyItems.add(item);
                // Referenced items are prefetched along with the items referring to them.
                if (item.refersTo != null) {
                    nearbyItems.add(item.refersTo);
                }
            }
        }
        if (nearbyItems.size() != 0) {
            List<FeedItem> primaryItems = new ArrayList<>(3);
            for (FeedItem item : nearbyItems) {
                // Each item's primary item is what gets prefetched.
                primaryItems.add(item.getPrimaryItem());
            }
            FlipboardManager.instance.prefetchItems(primaryItems);
        }
    }

    final void setCurrentPageIndex(int pageIndex) {
        FlipboardManager manager = FlipboardManager.instance;
        // Must be called on the main thread, because it may remove pages.
        FlipboardManager.checkMainThread("SectionFragment:setCurrentViewIndex");
        currentPageIndex = pageIndex;
        // Moving before the gap can drop the stale pages, so every index change checks.
        tryNukeOldPages();
    }

    // After a refresh left a gap, drops the stale pages behind it once the user is back before the gap.
    final void tryNukeOldPages() {
        FlipboardManager manager = FlipboardManager.instance;
        FlipboardManager.checkMainThread("SectionFragment:tryNukeOldPages");
        List<FeedItem> sectionItems = section.items;
        // Needs section items, a gap the user is now before, and no flip in progress. With
        // gapIndex 4, current 2 and 9 groups, five pages are removed from the end.
        if (sectionItems != null && hasGap && gapIndex > currentPageIndex && flipView.getRunningFlips() == 0) {
            SectionFragment.templateLog.info("Section had a gap before index " + gapIndex + ", nuking "
                    + (groups.size() - gapIndex) + " pages");
            hideLoadingIndicator();
            while (groups.size() > gapIndex) {
                SectionFragment.templateLog.info("Removing page at index " + (flipView.getNumberOfPages() - 1));
                // Views and groups are removed together. If views run out first, the mismatch is
                // reported and the section is reset through SectionActivity when that is the host.
                if (flipView.getNumberOfPages() > 0) {
                    flipView.removePageAt(flipView.getNumberOfPages() - 1);
                    groups.remove(groups.size() - 1);
                    continue;
                }
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted,
                        "fewer_flippable_views_than_groups_when_nuking");
                if (getActivity() instanceof SectionActivity) {
                    ((SectionActivity) getActivity()).showSection(section.descriptor.remoteid, "reset");
                }
                return;
            }
            checkViewGroupSync("nuking");
            SectionFragment.templateLog.info("Pages left after nuke: " + groups.size());
            // The gap is closed and the end page may be added again.
            hasGap = false;
            endPageAdded = false;
            gapIndex = 0;
            List<FeedItem> allItems = new ArrayList<>();
            if (fakeItems != null) {
                allItems.addAll(fakeItems);
            }
            allItems.addAll(sectionItems);
            // Processing as a load-more keeps the prefix that matches the remaining pages and
            // queues the rest.
            processNewItems(allItems, false);
            section.gapPending = false;
            // If nothing is queued, more items are fetched instead.
            if (!ungroupedItems.isEmpty()) {
                addPages(3, false, true);
                return;
            }
            section.fetchMore(false, null, null);
        }
    }

    final void checkViewGroupSync(String reason) {
        // Developer mode saves an exception on every mismatch. Otherwise the mismatch is reported
        // once, since only that branch sets viewMismatchLogged.
        if (flipView.getNumberOfPages() != groups.size() && !viewMismatchLogged) {
            if (FlipboardManager.instance.developerMode) {
                Exception exception = new IllegalStateException("Size mismatch: Views are "
                        + flipView.getNumberOfPages() + " and Groups are " + groups.size() + " after " + reason);
                exception.fillInStackTrace();
                ExceptionHandler.saveException(exception, new CrashContext());
            } else {
                UsageReporter.logEvent(UsageEvent.EventAction.unwanted,
                        "different_number_of_views_than_groups_after_" + reason);
                viewMismatchLogged = true;
            }
        }
    }

    public final void markPageRead(int pageIndex, List<Group> pageGroups) {
        // Does nothing unless mark-read is enabled for this section.
        if (markReadEnabled) {
            if (pageIndex >= 0) {
                templateLog.debug("Marking page %d as read", Integer.valueOf(pageIndex));
            }
            FlipPageHost host = flipView;
            // Each readable, unread item on the page is marked, then the header item.
            if (pageIndex >= 0 && pageIndex < pageGroups.size() && host != null) {
                for (FeedItem item : groups.get(pageIndex).items) {
                    if (item.canRead && !item.isRead) {
                        FlipboardManager.instance.markRead(section, item);
                    }
                }
                Group group = pageGroups.get(pageIndex);
                FeedItem headerItem;
                if (group.header == null) {
                    headerItem = null;
                } else {
                    headerItem = group.header.item;
                }
                if (headerItem != null && headerItem.canRead && !headerItem.isRead) {
                    FlipboardManager.instance.markRead(section, headerItem);
                }
            }
            // Runs whenever marking is enabled, even for an index outside the pages.
            FlipboardManager.instance.markRead(section, null);
        }
    }

    final void addPages(int pageCount, boolean afterReload, boolean keepPosition) {
        // Must run on the main thread. The call is dropped when there is no activity, the fragment
        // is stopped, or pages are already being added.
        FlipboardManager.checkMainThread("SectionFragment:addPages");
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null && !stopped && addingPages.compareAndSet(false, true)) {
            boolean fromPending = !pendingItems.isEmpty();
            ArrayList<Group> existingGroups;
            List<FeedItem> sourceItems;
            // Refresh items come first and are laid out with no existing groups, because they
            // start a fresh run of pages ahead of the gap.
            if (fromPending) {
                sourceItems = pendingItems;
                existingGroups = new ArrayList<>();
            } else {
                sourceItems = ungroupedItems;
                existingGroups = new ArrayList<>(groups);
            }
            // With nothing queued, more items are requested and the guard released.
            if (sourceItems.isEmpty()) {
                loadMore();
                addingPages.set(false);
            } else if (preselectedItem != null && sourceItems.size() == 1) {
                openItem(preselectedItem, null, true);
                addingPages.set(false);
                activity.finish();
            } else {
                preselectedItem = null;
                // Snapshots keep the background steps independent of later changes to the live
                // lists.
                ArrayList<FeedItem> itemsCopy = new ArrayList<>(sourceItems);
                ArrayList<SidebarGroup> sidebarCopy = new ArrayList<>(sidebarGroups);
                // Groups are built on the computation scheduler, null results are dropped, and
                // pages are made and attached on the main thread. The group loads pass through the
                // shared pendingGroupLoads. On completion the callback receives afterReload,
                // keepPosition and the activity.
                Observable.just((Object) sourceItems).compose(LifecycleTransformers.bindFragment(this)).subscribeOn(rx.schedulers.Schedulers.computation())
                        .map(new SectionFragment$31(this))
                        .map(new SectionFragment$30(this, pageCount, existingGroups, itemsCopy, fromPending, sidebarCopy))
                        .filter(RxFilters.notNull)
                        .observeOn(AndroidSchedulers.mainThread()).map(new SectionFragment$29(this, activity))
                        .doOnNext(new SectionFragment$28(this, fromPending))
                        .concatMap(pendingGroupLoads).map(new SectionFragment$27(this)).doOnNext(new SectionFragment$26(this))
                        .map(new SectionFragment$25(this)).doOnNext(new SectionFragment$24(this, sourceItems))
                        .doOnCompleted(new SectionFragment$22(this, afterReload, keepPosition, activity))
                        .subscribe(new SectionFragment$21(this));
            }
        }
    }

    final void loadMore() {
        // More is fetched only with fewer than 20 queued items, a loaded section that has not
        // reached its end, and fetchMore reporting true. Only then does the loading state show.
        if (ungroupedItems.size() < 20 && !section.hasReachedEnd() && section.isLoaded()
                && section.fetchMore(false, null, null)) {
            setLoadingState(true);
        }
    }

    final void addGroup(Group group) {
        // Appends as the last page.
        addGroupAt(groups.size(), group);
    }

    final void addGroupAt(int index, Group group) {
        FlipboardManager.checkMainThread("addGroup with index");
        // Callers must insert the matching page view at the same index to keep the two in step.
        groups.add(index, group);
        templateLog.info("Adding group at index " + index);
        // An insert at or before the gap moves it. With gapIndex 3, an insert at 1 or 3 makes it
        // 4, while an insert at 5 leaves it.
        if (hasGap && index <= gapIndex) {
            gapIndex++;
            templateLog.info("Gap moved, now at " + gapIndex);
        }
        // The first page to arrive replaces the loading page and, once the section is loaded,
        // starts ads and logs impressions for that page.
        if (loadingShown) {
            hideLoadingIndicator();
            if (adManager == null && section.isLoaded()) {
                initAds(flipView != null ? flipView.getCurrentViewIndex() : 0);
                logImpressions(index);
            }
        }
    }

    final FlipPageHost getFlipView() {
        // The fragment's root view is the flip host that onCreateView returned, so this is null
        // before the view exists and after it is destroyed.
        ViewGroup view = (ViewGroup) getView();
        return view != null ? (FlipPageHost) view : null;
    }

    @Override
    public final void onScrubberPositionChanged(int position) {
        // The scrubber never lands the flip view on an ad page.
        if (flipView != null && !(flipView.getViewAt(position) instanceof AdPageView)) {
            flipView.setCurrentViewIndex(position);
        }
        flipboardManager.postOnMainThread(new SectionFragment$32(this, position));
    }

    @Override
    public final void onScrubberStopped() {
        if (flipView != null) {
            // Once scrubbing stops, the scrubber, current index and visible pages are synced to
            // where the view landed.
            setScrubberPosition(flipView.getCurrentViewIndex());
            setCurrentPageIndex(flipView.getCurrentViewIndex());
            flipView.refreshVisiblePages();
            // Within the last three pages, three more are added. With 10 pages, landing on index 7
            // or later triggers it.
            if (flipView.getCurrentViewIndex() >= flipView.getNumberOfPages() - 3) {
                addPages(3, false, true);
            }
            int pageIndex = currentPageIndex;
            if (adManager != null) {
                logImpressions(pageIndex);
            }
        }
    }

    public final void onLeftScrubberLabelClicked() {
        FlipPageHost host = getFlipView();
        if (host != null) {
            host.flipToTop();
            SectionScrubber sectionScrubber = scrubber;
            if (sectionScrubber != null) {
                // The scrubber update is queued on the renderer, so it runs after the flip to the
                // top.
                host.getRenderer().queueEvent(new SectionFragment$33(this, sectionScrubber));
            }
        }
    }

    public final void onRightScrubberLabelClicked() {
        FlipPageHost host = getFlipView();
        if (host != null) {
            // flipToEnd returns the index it went to, which the queued scrubber update uses.
            int lastPage = host.flipToEnd();
            SectionScrubber sectionScrubber = scrubber;
            if (sectionScrubber != null) {
                host.getRenderer().queueEvent(new SectionFragment$35(this, sectionScrubber, lastPage));
            }
        }
    }

    final int getFlipViewWidth() {
        int width = 0;
        if (flipView != null) {
            width = flipView.getWidth();
        }
        // An unmeasured or missing view reports 0, so the screen width is used instead.
        return width == 0 ? ViewUtils.getScreenWidth() : width;
    }

    final int getFlipViewHeight() {
        int height = 0;
        if (flipView != null) {
            height = flipView.getHeight();
        }
        // Same fallback as the width, using the screen height.
        return height == 0 ? ViewUtils.getScreenHeight() : height;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        SectionFlipAdapter adapter = (SectionFlipAdapter) flipView;
        switch (item.getItemId()) {
            case flipboard.app.R.id.section_open_content_drawer:
                // Opens the content drawer and hides the scrubber. Both paths end by reporting the
                // item handled.
                ContentDrawerTabletActivity.open(getActivity(), null);
                if (scrubber != null) {
                    scrubber.setVisibility(View.INVISIBLE);
                    return true;
                }
                break;
            case flipboard.app.R.id.menu_flip_compose:
                {
                    UsageEvents.createMagazineTapEvent("flip_compose").submit();
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    // Composing into this section passes its remote id and its profile link's
                    // source URL.
                    FeedSectionLink profileSectionLink = section.getSectionMeta().profileSectionLink;
                    String remoteid = section.descriptor.remoteid;
                    Intent intent = new Intent(activity, FlipComposeActivity.class);
                    intent.putExtra("remoteId", remoteid);
                    intent.putExtra("sectionLink", profileSectionLink.sourceURL);
                    activity.startActivityForResult(intent, 20036);
                    return true;
                }
            case flipboard.app.R.id.section_to_top:
                // After flipping to the top, the ad manager is updated on the next main-thread
                // pass with the index read right after the flip.
                adapter.flipToTop();
                if (adManager != null) {
                    int currentViewIndex = adapter.getCurrentViewIndex();
                    flipboardManager.postOnMainThread(new SectionFragment$36(this, currentViewIndex));
                    return true;
                }
                break;
            case flipboard.app.R.id.section_flip_into:
                {
                    FlipboardActivity activity = (FlipboardActivity) getActivity();
                    // Makes a short link for the section, then $37 uses it with the activity.
                    FlapService.shortenSection2(activity, section.descriptor.remoteid, section.getTitle(),
                            section.descriptor.getImage(), false).doOnNext(new SectionFragment$37(this, activity))
                            .subscribe(new ResponseSubscriber());
                    return true;
                }
            case flipboard.app.R.id.section_open_search:
                UsageTracker.instance.logEvent("nanoSearchButtonTapped");
                // Tablets open the search activity. Phones show discovery only in debug mode, and
                // the item counts as handled either way.
                if (FlipboardApplication.instance.isTablet) {
                    Intent intent = new Intent(getActivity(), SearchTabletActivity.class);
                    getActivity().startActivity(intent);
                    return true;
                }
                if (FlipboardManager.instance.debugMode) {
                    ((SectionActivity) getActivity()).showDiscoveryFragment();
                }
                return true;
            case flipboard.app.R.id.section_edit_magazine:
                {
                    // A null intent means preferences cannot open, and a generic error is shown.
                    // Result codes come back under request 20983.
                    Intent intent = MagazinePreferencesActivity.createIntent(section,
                            (FlipboardActivity) getActivity());
                    if (intent != null) {
                        startActivityForResult(intent, 20983);
                        return true;
                    }
                    ErrorAlerts.showError((FlipboardActivity) getActivity(),
                            getString(flipboard.app.R.string.generic_social_error_message_generic), null, false);
                    return true;
                }
            case flipboard.app.R.id.section_mute_user:
                {
                    // Builds a minimal status item from the profile link, carrying the author
                    // name, id and username that the mute confirmation uses.
                    FeedItem statusItem = new FeedItem();
                    statusItem.type = "status";
                    FeedSectionLink profileSectionLink = section.getSectionMeta().profileSectionLink;
                    statusItem.authorDisplayName = profileSectionLink.title;
                    statusItem.userid = profileSectionLink.userID;
                    statusItem.authorUsername = profileSectionLink.username;
                    statusItem.service = "flipboard";
                    SocialActions.confirmMuteUser((FlipboardActivity) getActivity(), null, statusItem,
                            (View.OnClickListener) null);
                    return true;
                }
            case flipboard.app.R.id.section_block_user_toggle:
                {
                    // The call is chosen by the current blocking state and built on the io
                    // scheduler, bound to the fragment. It is subscribed directly when unblocking,
                    // and only through the confirmation listener when blocking.
                    Observable request = (section.isBlockingAuthor()
                            ? FlapService.getFlapNetwork().unblock(
                            Collections.singletonList(section.descriptor.userid), "flipboard")
                            : FlapService.getFlapNetwork().block(
                            Collections.singletonList(section.descriptor.userid), "flipboard"))
                            .subscribeOn(rx.schedulers.Schedulers.io()).compose(LifecycleTransformers.bindFragment(this))
                            .observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new SectionFragment$43(this))
                            .doOnError(new SectionFragment$42(this));
                    if (section.isBlockingAuthor()) {
                        request.subscribe(new ResponseSubscriber());
                        return true;
                    }
                    SocialActions.confirmBlockUser((FlipboardActivity) getActivity(), section,
                            new SectionFragment$44(this, request));
                    return true;
                }
            case flipboard.app.R.id.section_remove_self_as_contributor:
                removeSelfAsContributor();
                return true;
            case flipboard.app.R.id.section_reset_cover_magazine:
                // Resets the magazine's cover; $39 receives the outcome.
                CoverPromotionService.resetCover(section, null, new SectionFragment$39(this));
                return true;
            case flipboard.app.R.id.section_open_compose:
                startActivity(new Intent(getActivity(), ComposeActivity.class)
                        .putExtra("extra_section_id", section.descriptor.remoteid));
                return true;
            case flipboard.app.R.id.section_shopping_cart:
                {
                    // The cart URL opens only if the section has one, but the view_cart event is
                    // sent either way.
                    String ecommerceCheckoutURL = section.getSectionMeta().ecommerceCheckoutURL;
                    if (ecommerceCheckoutURL != null) {
                        FlipboardUtil.openUrl(getActivity(), ecommerceCheckoutURL);
                    }
                    UsageEvent.create(UsageEvent.EventAction.view_cart, UsageEvent.EventCategory.general)
                            .set(UsageEvent.CommonEventData.item_partner_id, section.details.partnerId).submit();
                    return true;
                }
            case flipboard.app.R.id.section_share_section:
                {
                    // Makes a short link for the section; $38 shares it.
                    FlapService.shortenSection2((FlipboardActivity) getActivity(), section.descriptor.remoteid,
                            section.getTitle(), section.descriptor.getImage(), false)
                            .doOnNext(new SectionFragment$38(this)).compose(LifecycleTransformers.bindFragment(this))
                            .subscribe(new ResponseSubscriber());
                    return true;
                }
            case flipboard.app.R.id.section_sync_offline:
                new OfflineSyncTask((FlipboardActivity) getActivity(), Collections.singletonList(section)).start();
                return true;
            case flipboard.app.R.id.section_notifications:
                startActivity(new Intent(getActivity(), ContentDrawerTabletActivity.class)
                        .putExtra(ContentDrawerTabletActivity.EXTRA_NOTIFICATIONS, true));
                return true;
            case flipboard.app.R.id.section_about:
                startActivity(new Intent(getActivity(), AboutActivity.class));
                return true;
            case flipboard.app.R.id.section_item_prominence_override:
                {
                    Intent intent = new Intent(getActivity(), SettingsDensityActivity.class);
                    intent.putExtra("sid", section.descriptor.remoteid);
                    startActivityForResult(intent, 20035);
                    return true;
                }
            case flipboard.app.R.id.section_fake_refresh_new_items:
                // Simulates a refresh with 10 synthetic items titled from the current time, such
                // as "Mon 10:15:02 item 1". Each batch goes in front of older fakes, in order 1 to
                // 10.
                if (section.canFetch(true)) {
                    if (fakeItems == null) {
                        fakeItems = new ArrayList<>();
                    }
                    List<FeedItem> refreshedItems = new ArrayList<>();
                    String timestamp = new SimpleDateFormat("E HH:mm:ss").format(new Date());
                    for (int i = 0; i < 10; i++) {
                        String title = Format.format("%s item %d", timestamp, Integer.valueOf(i + 1));
                        FeedItem fakeItem = new FeedItem();
                        fakeItem.id = title;
                        fakeItem.title = title;
                        fakeItem.dateCreated = System.currentTimeMillis() / 1000L;
                        fakeItem.type = "post";
                        fakeItem.service = "fake-synthetic";
                        fakeItems.add(i, fakeItem);
                    }
                    refreshedItems.addAll(fakeItems);
                    refreshedItems.addAll(section.getItemsCopy());
                    // On the first page this behaves like a user reload. Elsewhere it only shows a
                    // toast.
                    if (currentPageIndex == 0) {
                        showFetchProgress();
                        needsReload = true;
                        reloadRequested = true;
                    } else {
                        FlipboardActivity activity = (FlipboardActivity) getActivity();
                        if (activity != null) {
                            ToastUtil.makeText(activity, "Refreshing", 0).show();
                        }
                    }
                    // The combined list is delivered after 2000 ms through $40.
                    FlipboardManager.instance.postDelayed(2000L, new SectionFragment$40(this, refreshedItems));
                    return true;
                }
                ((FlipboardActivity) getActivity()).getToaster()
                        .show(flipboard.app.R.drawable.progress_fail, "Section is already fetching");
                return true;
            case flipboard.app.R.id.section_insert_native_ad:
                {
                    // Loads a native ad; its listener $41 receives the result.
                    com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd((FlipboardActivity) getActivity(),
                            "YOUR_FACEBOOK_PLACEMENT_ID");
                    nativeAd.adListener = new SectionFragment$41(this, nativeAd);
                    nativeAd.loadAd();
                    return true;
                }
            default:
                return false;
        }
        return true;
    }

    public final void openSubsection(View view) {
        // Does nothing unless the sidebar groups contain subsections.
        if (SubsectionActivity.hasSubsections(section.sidebarGroups)) {
            // Without a view, the current page's header title view is used and gets the pressed
            // background.
            if (view == null) {
                view = getFlipView().getViewAt(getFlipView().getCurrentViewIndex())
                        .findViewById(flipboard.app.R.id.header_title_view);
            }
            Intent intent = new Intent(getActivity(), SubsectionActivity.class);
            intent.putExtra(SubsectionActivity.EXTRA_SERVICE, section.descriptor.service);
            intent.putExtra(SubsectionActivity.EXTRA_SECTION_ID, section.descriptor.remoteid);
            // Request 20023 is handled in onActivityResult, which also restores the title's
            // background.
            startActivityForResult(intent, 20023);
            getActivity().overridePendingTransition(flipboard.app.R.anim.fade_in, 0);
            String tag = (String) view.getTag();
            if (tag != null && tag.equalsIgnoreCase("use_white_icons")) {
                view.setBackgroundResource(flipboard.app.R.color.rich_item_white_pressed_color);
            } else {
                view.setBackgroundResource(flipboard.app.R.color.rich_item_grey_pressed_color);
            }
            titleButtonView = view;
            UsageTracker.instance.logEvent("sectionTitleButtonTapped");
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result of the subsection picker. A different section id opens that section, creating a
        // temporary one with fixed literal fields when the user does not have it.
        if (requestCode == 20023) {
            if (titleButtonView != null) {
                titleButtonView.setBackgroundResource("use_white_icons".equals(titleButtonView.getTag())
                        ? flipboard.app.R.drawable.rich_item_white_selector
                        : flipboard.app.R.drawable.rich_item_grey_selector);
            }
            if (resultCode == Activity.RESULT_OK && data != null) {
                String sectionId = data.getStringExtra("sid");
                if (!section.matchesId(sectionId)) {
                    Section targetSection = flipboardManager.user.getSection(sectionId);
                    if (targetSection == null) {
                        targetSection = new Section(sectionId, "Title", "Service", "image", false);
                        flipboardManager.user.addTempSection(targetSection);
                    }
                    startActivity(targetSection.buildIntent(getActivity(), "masthead"));
                }
            }
        } else if (requestCode == 20034) {
            if (data != null) {
                int resultPage = findPageIndexForItem(data.getStringExtra("extra_result_item_id"));
                boolean pageChanged = resultPage >= 0 && resultPage != currentPageIndex;
                int page;
                if (pageChanged) {
                    setCurrentPageIndex(resultPage);
                    FlipPageHost host = getFlipView();
                    if (flipView != null) {
                        host.setCurrentViewIndex(resultPage);
                        setScrubberPosition(resultPage);
                    }
                    page = resultPage;
                } else {
                    page = currentPageIndex;
                }
                // The ad manager continues from the page now in view.
                if (adManager != null) {
                    adManager.setCurrentPage(page);
                    logImpressions(page);
                }
                // A follow-up runs on the next main-thread pass when the result flags a flip
                // magazine or the page changed.
                if (data.getBooleanExtra("extra_result_is_flipmag", false) || pageChanged) {
                    FlipboardManager.instance.postOnMainThread(
                            new SectionFragment$46(this, resultPage));
                }
            }
        } else if (requestCode == 7737) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                acceptInvite(JsonUtils.fromString(data.getStringExtra("extra_invite"), Invite.class));
            } else if (!section.isLoaded()) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        } else if (requestCode == 20035) {
            if (!ToolboxUtils.objectsEqual(section.getItemDensityOverride(), initialDensity)) {
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                startActivity(section.buildIntent(activity, "prominenceOverride"));
                activity.overridePendingTransition(0, 0);
                activity.finish();
            }
        } else if (requestCode == 20983) {
            if (resultCode == 0) {
                showFetchProgress();
                section.fetch(false, null, null);
            } else if (resultCode == 1) {
                getActivity().finish();
            }
        } else if (requestCode == 20036 && resultCode == Activity.RESULT_OK) {
            FlipboardManager.instance.postOnMainThread(new SectionFragment$47(this));
        }
        // Applies to every result: active time accumulates, and the ad manager's page count is
        // restored when the result carries one. The -1 default marks it absent.
        if (data != null) {
            Bundle extras = data.getExtras();
            if (extras != null) {
                resultActiveTime += extras.getLong("extra_result_active_time", 0L);
                if (adManager != null) {
                    int pagesSinceLastAd = extras.getInt("pages_since_last_ad", -1);
                    if (pagesSinceLastAd >= 0) {
                        adManager.pagesSinceLastAd = pagesSinceLastAd;
                    }
                }
            }
        }
    }

    // Returns the page holding the item with the given id, looking into albums and referring items, or -1.
    final int findPageIndexForItem(String itemId) {
        int pageIndex;
        if (groups == null) {
            pageIndex = -1;
        } else {
            boolean found = false;
            // The index advances only while nothing is found, so after the loops it is the page of
            // the match. An id on the second item of page 2 returns 2.
            for (pageIndex = 0; pageIndex < groups.size() && !found; pageIndex = !found ? pageIndex + 1 : pageIndex) {
                List<FeedItem> pageItems = groups.get(pageIndex).items;
                for (int i = 0; i < pageItems.size() && !found; i++) {
                    FeedItem item = pageItems.get(i);
                    String id = item.id;
                    // Albums match on their children's ids, and items without an id match on their
                    // referrers' ids.
                    if (item.isAlbum()) {
                        for (int j = 0; j < item.items.size() && !found; j++) {
                            found = item.items.get(j).id.equals(itemId);
                        }
                    } else if (id == null) {
                        if (item.referredByItems != null && !item.referredByItems.isEmpty()) {
                            for (int j = 0; j < item.referredByItems.size() && !found; j++) {
                                found = item.referredByItems.get(j).id.equals(itemId);
                            }
                        }
                    } else {
                        found = id.equals(itemId);
                    }
                }
            }
            if (!found) {
                pageIndex = -1;
            }
        }
        return pageIndex;
    }

    public final void showItemFlagged(FeedItem item, int messageRes) {
        SectionFlipAdapter adapter = (SectionFlipAdapter) flipView;
        // Without a flip view only itemFlagged is set.
        if (adapter != null) {
            View flaggedView = View.inflate(adapter.getContext(), flipboard.app.R.layout.flagged_item, null);
            ((AutoSizeTextView) flaggedView.findViewById(flipboard.app.R.id.removed_text))
                    .setText(adapter.getContext().getResources().getString(messageRes));
            Iterator<Group> iterator = groups.iterator();
            Group group = null;
            int pageIndex = 0;
            while (iterator.hasNext()) {
                Group candidate = iterator.next();
                // Only the first page containing the item is changed.
                if (candidate.items.contains(item)) {
                    group = candidate;
                    break;
                }
                pageIndex++;
            }
            if (group != null) {
                // The item's view at the same position is replaced by the flagged view in both
                // itemViews and the page's children.
                for (int i = 0; i < group.items.size(); i++) {
                    if (group.items.get(i).equals(item)) {
                        GroupPageView page = (GroupPageView) adapter.getViewAt(pageIndex);
                        if (page != null) {
                            View childAt = page.itemViews.get(i);
                            int size = page.itemViews.size();
                            for (int j = 0; j < size; j++) {
                                if (childAt.equals(page.itemViews.get(j))) {
                                    page.itemViews.remove(j);
                                    page.removeView(childAt);
                                    page.itemViews.add(j, flaggedView);
                                    page.addView(flaggedView);
                                }
                            }
                        }
                    }
                }
            }
        }
        // Set even when no view was changed.
        this.itemFlagged = true;
    }

    public final void showSectionCover() {
        // The cover group replaces group 0 through addGroupAt, so gap and loading handling apply,
        // and the new page replaces flip page 0.
        coverItem = section.coverItem;
        Group group = GroupFactory.createGroup(section, coverItem, Group.Type.SECTION_COVER);
        GroupPageView page = SectionPageFactory.getPageForGroup((FlipboardActivity) getActivity(), section, group,
                itemCount, this, this, navSource);
        if (!groups.isEmpty()) {
            groups.remove(0);
        }
        addGroupAt(0, group);
        page.setScrubber(scrubber);
        page.prepareLayout();
        page.updateLayout();
        flipView.setPage(0, (FlipPage) page, null);
    }

    public final void refreshScrubber() {
        if (scrubber != null) {
            scrubber.updateAudioControl();
        }
    }

    final void setScrubberPages(int pageCount) {
        if (scrubber != null) {
            scrubber.setNumberOfPages(pageCount);
        }
    }

    final void setScrubberPosition(int position) {
        if (scrubber != null) {
            scrubber.setPosition(position);
        }
    }

    final void setLoadingState(boolean loading) {
        // Tablets show loading on the scrubber. Phones add or remove the loading page and only act
        // when the state actually changes.
        if (scrubber != null) {
            scrubber.setLoading(loading);
        } else if (getFlipView() != null) {
            if (loading && !loadingShown) {
                showLoadingIndicator();
            } else if (!loading && loadingShown) {
                hideLoadingIndicator();
            }
        }
    }

    private void initAds(int currentViewIndex) {
        // Ads start only for loaded sections.
        if (section.isLoaded()) {
            boolean created;
            if (adManager == null) {
                // Double-checked locking creates the manager once, even if two callers race here.
                synchronized (lock) {
                    if (adManager == null) {
                        adManager = FLAdManager.forSection(section.descriptor.remoteid);
                        created = true;
                    } else {
                        created = false;
                    }
                }
            } else {
                created = false;
            }
            SectionFragment$50 listener = null;
            if (adListener == null) {
                synchronized (lock) {
                    if (adListener == null) {
                        listener = new SectionFragment$50(this);
                        adListener = listener;
                    }
                }
            }
            // Only the caller that created the listener registers it, so it is never added twice.
            if (listener != null) {
                adManager.addObserver(listener);
            }
            // A fresh manager starts counting at the current page.
            if (created) {
                adManager.reset(currentViewIndex, 0);
            }
        }
    }

    public final void onAdReceived(Ad ad) {
        FLAdManager.log.info("native facebook ad received with item offset %s",
                Integer.valueOf(ad.min_items_before_shown));
        // Unsupported ad items are reported and dropped.
        if (!FeedItemFilter.isSupported(ad.item)) {
            ExceptionHandler.saveException(new IllegalArgumentException("Invalid ad item"),
                    new SectionFragment$52(this, ad));
        } else {
            int itemsAhead = 0;
            // Counts the items on pages after the current one, which the user will see before any
            // queued item.
            for (int pageIndex = currentPageIndex + 1; pageIndex < groups.size(); pageIndex++) {
                itemsAhead += groups.get(pageIndex).items.size();
            }
            // Items still to pass before the ad, never negative. With 12 required, 2 since the
            // last ad and 7 ahead, the offset is 3.
            int offset = Math.max(0, ad.min_items_before_shown - adManager.itemsSinceLastAd - itemsAhead);
            // The ad goes into the queue when enough items are queued. Otherwise an action is
            // queued that processNewItems runs after the next load-more adds items.
            if (offset <= ungroupedItems.size()) {
                FLAdManager.log.info(
                        "inserting native ad at offset=%s (paginated=%s, ungrouped=%s, manager=%s, unseenNativeAd=%s)",
                        Integer.valueOf(offset), Integer.valueOf(itemsAhead), Integer.valueOf(ungroupedItems.size()),
                        adManager, adManager.unseenNativeAd);
                ungroupedItems.add(offset, ad.item);
                // The section also learns about the ad, taking the referenced item for native ads.
                FeedItem item = ad.item.isNativeAd() ? ad.item.refersTo : ad.item;
                section.addItems(Collections.singletonList(item));
            } else {
                FLAdManager.log.info("can't insert ad now, putting on queue offset=%s (paginated=%s, ungrouped=%s)",
                        Integer.valueOf(offset), Integer.valueOf(itemsAhead), Integer.valueOf(ungroupedItems.size()));
                SectionFragment$53 action = new SectionFragment$53(this, ad);
                if (pendingActions == null) {
                    pendingActions = new LinkedList<>();
                }
                pendingActions.add(action);
            }
        }
    }

    final void tryCreateAndInsertAdPage(FLAdManager manager) {
        // Must run on the main thread.
        FlipboardManager.checkMainThread("tryCreateAndInsertAdPage");
        int currentViewIndex;
        if (flipView != null) {
            currentViewIndex = flipView.getCurrentViewIndex();
        } else {
            currentViewIndex = 0;
        }
        // initAds sets the field, but the parameter stays null, so this call logs and inserts
        // nothing.
        if (manager == null) {
            initAds(currentViewIndex);
        }
        boolean adReady;
        if (manager != null && flipView != null) {
            adReady = manager.isAdReady();
        } else {
            templateLog.error("tryCreateAndInsertAdPage: unable to init ads %t");
            adReady = false;
        }
        if (adReady) {
            // Shares addingPages with addPages, so an ad page never lands while normal pages are
            // being built. The finally block always releases it.
            if (!addingPages.compareAndSet(false, true)) {
                FLAdManager.log.warning("someone was already creating pages, we can't insert ad pages at this time");
            } else {
                try {
                    int size = groups.size();
                    // The current page is resynced from the view before asking for an ad.
                    currentPageIndex = flipView.getCurrentViewIndex();
                    AdResult adResult = manager.getAdForPage(currentViewIndex,
                            currentPageIndex < groups.size() ? groups.get(currentPageIndex).header : null);
                    // The ad's page may be at most the group count; with 8 groups, page 8 appends
                    // at the end.
                    if (adResult != null && adResult.ad.getPage() <= size) {
                        int page = adResult.ad.getPage();
                        FLAdManager.log.info("create and insert index=%s created=%s grouped=%s", Integer.valueOf(page),
                                Integer.valueOf(size), Integer.valueOf(groups.size()));
                        // A bare image item with the section's service stands for the ad page as a
                        // group item.
                        FeedItem item = new FeedItem();
                        item.type = "image";
                        item.service = section.descriptor.service;
                        Group.AdGroup group = GroupFactory.createAdGroup(section, item, adResult);
                        AdPageView adPage;
                        if (adResult.asset != null) {
                            adPage = new AdPageView(getActivity(), group, section, navSource, adResult.ad);
                            AdItemView adView = (AdItemView) View.inflate(getActivity(),
                                    flipboard.app.R.layout.item_ad, null);
                            View hostView = getFlipView();
                            // Binds to the host's size when measured, otherwise to the ad
                            // manager's default size.
                            if (hostView != null && hostView.getWidth() > 0 && hostView.getHeight() > 0) {
                                adView.bindAd(adResult, hostView.getWidth(), hostView.getHeight());
                            } else {
                                Point adSize = FLAdManager.getDefaultAdSize();
                                adView.bindAd(adResult, adSize.x, adSize.y);
                            }
                            adView.setVideoInfo(adResult.ad);
                            adPage.addContentView(adView);
                            adPage.isAdPage = true;
                        } else {
                            adPage = null;
                        }
                        FlipPageHost host = flipView;
                        // The group is added only together with a built page, keeping groups and
                        // views in step. Ads without an asset insert nothing.
                        if (host != null && adPage != null) {
                            FLAdManager.log.debug("adding ad group to groupedItems adpage at %s - %s",
                                    Integer.valueOf(group.adResult.ad.getPage()),
                                    Integer.valueOf(host.getFlippableViews().size()));
                            addGroupAt(page, group);
                            adPage.prepareLayout();
                            adPage.updateLayout();
                            FLAdManager.log.debug("1. inserting adpage at %s - %s", Integer.valueOf(page),
                                    Integer.valueOf(host.getFlippableViews().size()));
                            host.addPage(page, adPage, null);
                            setScrubberPages(groups.size());
                        }
                    }
                } finally {
                    addingPages.set(false);
                }
            }
        }
    }

    private void clearAdPages() {
        FlipboardManager.checkMainThread("clearAdPagesAndReinitAds");
        FlipPageHost host = getFlipView();
        if (host != null) {
            // Walks backwards, so removing an entry does not shift the ones still to visit. Groups
            // and views are tested separately at each index.
            for (int pageIndex = groups.size() - 1; pageIndex >= 0; pageIndex--) {
                if (groups.get(pageIndex) instanceof Group.AdGroup) {
                    groups.remove(pageIndex);
                }
                if (host.getViewAt(pageIndex) instanceof AdPageView) {
                    host.removePageAt(pageIndex);
                }
            }
        }
        // After clearing, the ad manager restarts at the current page and logs its impressions.
        if (adManager != null && flipView != null) {
            int currentViewIndex = flipView.getCurrentViewIndex();
            adManager.reset(currentViewIndex, 0);
            logImpressions(currentViewIndex);
        }
    }

    public final void onPageboxClick(View view) {
        // Opens the pagebox target as a temporary section. A sponsored pagebox marks this
        // section's ad type and referrer before opening.
        FeedItem tag = (FeedItem) view.getTag();
        Section pageboxSection = new Section(tag.remoteid, tag.title, null, null, false);
        flipboardManager.user.addTempSection(pageboxSection);
        if (tag.sponsored) {
            section.adType = "pagebox";
            section.referringSectionId = section.descriptor.remoteid;
        }
        startActivity(pageboxSection.buildIntent(getActivity(), "pagebox"));
        FLAdManager.trackClick(tag.clickValue, (List) null);
    }

    public final void reloadSection() {
        // Syncs the user, then forces a fetch. Progress and the reload flags are set only when
        // fetch reports true.
        flipboardManager.user.sync(null);
        if (section.fetch(true, null, null)) {
            showFetchProgress();
            needsReload = true;
            reloadRequested = true;
        }
    }

    final void showFetchProgress() {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        if (activity != null) {
            // Tagged "feed_fetch_progress", the tag dismissFetchProgress looks up.
            ProgressDialogFragment dialog = new ProgressDialogFragment();
            dialog.indeterminate = true;
            dialog.setMessage(flipboard.app.R.string.loading);
            dialog.listener = new SectionFragment$54(this);
            dialog.show(activity, "feed_fetch_progress");
        }
    }

    final void dismissFetchProgress() {
        FragmentManager fragmentManager = getFragmentManager();
        if (fragmentManager != null) {
            BaseDialogFragment dialog = (BaseDialogFragment) fragmentManager.findFragmentByTag("feed_fetch_progress");
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    private void showLoadingIndicator() {
        // Shown only once per loading period. The page is built on first use and shown through a
        // runnable on the UI thread.
        if (flipView != null && !loadingShown) {
            if (loadingPage == null) {
                loadingPage = new LoadingPage(flipView.getContext(), section, navSource);
                loadingPage.setIsOpenedFromThirdParty(launchedFromThirdParty);
                loadingPage.prepareLayout();
            }
            LoadingPage page = loadingPage;
            FlipboardManager.instance.runOnUiThread(new LoadingPage.ShowLoadingRunnable(page));
            // Added to the flip view only if it is not already attached.
            if (loadingPage.getParent() == null) {
                flipView.addPageView(loadingPage);
            }
            loadingShown = true;
        }
    }

    final void hideLoadingIndicator() {
        if (flipView != null) {
            if (loadingPage != null && loadingPage.getParent() != null) {
                flipView.removePageView(loadingPage);
            }
            // Hiding happens when pages arrive or move, so items near the current page are
            // prefetched.
            prefetchNearbyItems(currentPageIndex, groups);
            loadingShown = false;
        }
    }

    final void logImpressions(int pageIndex) {
        // Callers in this file check or create adManager first.
        if (groups.size() > pageIndex && flipView != null) {
            View view = flipView.getViewAt(pageIndex);
            Ad ad;
            // An ad page reports its own ad. Otherwise the first item ad on the page is used, then
            // the header item's ad.
            if (view instanceof AdPageView) {
                ad = ((AdPageView) view).getAd();
            } else {
                ad = null;
            }
            if (ad == null) {
                for (FeedItem item : groups.get(pageIndex).items) {
                    if (item.flintAd != null) {
                        ad = item.flintAd;
                        break;
                    }
                }
                if (ad == null && groups.get(pageIndex).header != null) {
                    ad = groups.get(pageIndex).header.item.flintAd;
                }
            }
            Group group = groups.get(pageIndex);
            int itemsOnPage = group.items != null ? group.items.size() : 0;
            // Tells the ad manager the page was seen, with its item count.
            adManager.onPageViewed(pageIndex, ad, itemsOnPage);
            // The sidebar group's items and the group itself record impressions when they carry
            // values.
            if (group.sidebarGroup != null) {
                List<FeedItem> items = group.sidebarGroup.items;
                if (items != null) {
                    for (FeedItem item : items) {
                        if (item.impressionValue != null) {
                            FLAdManager.trackImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION,
                                    null);
                        }
                    }
                }
                if (group.sidebarGroup.impressionValue != null) {
                    FLAdManager.trackImpression(group.sidebarGroup.impressionValue,
                            FLAdManager.ImpressionEvent.IMPRESSION, null);
                }
            }
            for (FeedItem item : group.items) {
                // Items with an impression value or marked sponsored record an impression.
                if (item.impressionValue == null && !item.sponsored) {
                    continue;
                }
                FLAdManager.trackImpression(item.impressionValue, FLAdManager.ImpressionEvent.IMPRESSION,
                        item.impressionTrackingUrls);
            }
        }
    }

    public final List<FeedItem> getCurrentPageItems() {
        // Returns a copy of the current page's items, or null when there is no view or the index
        // is out of range.
        return flipView != null && flipView.getCurrentViewIndex() >= 0
                && flipView.getCurrentViewIndex() < groups.size()
                ? new ArrayList<>(groups.get(flipView.getCurrentViewIndex()).items) : null;
    }

    public final boolean containsUserItem() {
        // Returns true when user.isItemMuted reports any item on the pages for this section.
        for (Group group : groups) {
            for (FeedItem item : group.items) {
                if (FlipboardManager.instance.user.isItemMuted(item, section.descriptor.remoteid)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void removeSelfAsContributor() {
        String remoteid = section.descriptor.remoteid;
        // Magazine ids carry an "auth/" prefix, added here when missing.
        String magazineId = !remoteid.startsWith("auth/") ? "auth/" + remoteid : remoteid;
        Magazine magazine = FlipboardManager.instance.user.getMagazineByRemoteId(magazineId);
        String magazineTarget = magazine.magazineTarget;
        List<Commentary> contributors = section.contributors;
        String uid = flipboardManager.user.uid;
        Commentary contributor = null;
        // Finds the user's own entry among the contributors; without one, no dialog appears.
        for (Commentary commentary : contributors) {
            if (commentary.userid.equals(uid)) {
                contributor = commentary;
                break;
            }
        }
        if (contributor != null) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.setTitle(flipboard.app.R.string.action_sheet_remove_self_from_contributors);
            dialog.message = String.format(
                    getString(flipboard.app.R.string.remove_self_from_contributors_alert_message_format),
                    section.getTitle());
            dialog.setPositiveButton(flipboard.app.R.string.remove_button);
            dialog.setNegativeButton(flipboard.app.R.string.cancel_button);
            // The dialog listener gets the magazine target, the contributor entry and the magazine
            // to carry out the removal.
            dialog.listener = new SectionFragment$55(this, magazineTarget, contributor, magazine);
            dialog.show((FlipboardActivity) getActivity(), "remove_self_from_contributors");
        }
    }

    static void placeAd(SectionFragment fragment, Ad ad) {
        // Ads with a poster video download the video first, and $51 places the ad afterwards.
        // Without one, the ad is reported and placed at once.
        if (ad.item.posterImage != null && ad.item.posterImage.videoURL != null) {
            DownloadManager.instance.requestDownload(ad.item.posterImage.videoURL, false, false)
                    .addListener(new SectionFragment$51(fragment, ad));
        } else {
            UsageReporter.logEvent(UsageEvent.EventAction.unwanted, "promoted_video_null_while_placing");
            fragment.onAdReceived(ad);
        }
    }

    /** A page change held back until the next touch of the flip view. */
    interface PendingPage {
        void apply();
    }
}

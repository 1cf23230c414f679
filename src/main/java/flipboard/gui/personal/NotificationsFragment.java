/*
 * Shows the user's notifications section as a list of shared-with-you items and other
 * notifications, with pull to refresh, a gift banner, and sign-up screens for users without an
 * account. createContentView picks the layout; loadItems then fills the adapter from
 * section.items, and loadSection registers this fragment as the section's observer and starts a
 * fetch. update receives the section's messages, rebuilds the list on END_UPDATE and stops the
 * refresh spinner. The updating flag records whether the observer is still registered, so
 * onDestroy can remove it. List changes are posted to the main thread, and a tap opens a section,
 * a section link or a social card.
 */
package flipboard.gui.personal;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.LoginActivity;
import flipboard.activities.VisibilityAwareFragment;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.EmailSubscriptionView;
import flipboard.gui.FLTextView;
import flipboard.gui.NotificationsAdapter;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.ContentDrawerListItemBase;
import flipboard.model.ContentDrawerListItemHeader;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Observer;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.AccountFlowLauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Displays a list of notifications. Tapping an item in this view opens a detail view for the particular item in
 * question.
 * 在通知列表中点击相应的项可以打开一个具体的页
 */
public class NotificationsFragment extends VisibilityAwareFragment implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, Observer {

    /**
     * 获取当前用户的语言归属
     */
    public static boolean englishLocale = !FlipboardManager.emailSubscriptionDisabled &&
            Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage());

    /**
     * List view populated by blocks containing the updates in question.
     * 是本Fragment里面的一个显示通知列表的ListView
     */
    @Bind(R.id.notifications_list)
    ListView listView;

    /**
     * Notification layout container which holds a swipe refresh view
     * 装载listView的SwipeRefreshLayout
     */
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Shown over the list when loadItems finds no notifications, and hidden otherwise.
     */
    @Bind(R.id.empty_state_text)
    FLTextView emptyStateText;

    /**
     * Made visible by createContentView only when showBanner is true.
     */
    @Bind(R.id.notification_banner_layout)
    LinearLayout notificationBannerLayout;

    /**
     * The adapter which is used to populate {@link #listView}.
     */
    NotificationsAdapter notificationAdapter;

    /**
     * 包含有listView的FrameLayout
     */
    FrameLayout container;
    /**
     * True from loadSection until update or onDestroy removes this fragment as the section's
     * observer; onDestroy reads it to know whether that removal is still due.
     */
    private boolean updating = false;
    /**
     * The section containing the updates in question.
     * 当前的通知页面对应的Section，section.hasReachedEnd()为false时，说明还有新的通知消息拉取
     */
    private Section section;

    /**
     * Whether the last createContentView showed the gift banner; logResuming counts one display
     * per resume while this is true.
     */
    private boolean showBanner = false;

    /**
     * Registered with FlipboardManager for the fragment's whole life, from onCreate to onDestroy.
     */
    private FlipboardManagerObserver sectionListener = new FlipboardManagerObserver(this);

    /**
     * Called by the section for each message. The observer stays registered after END_UPDATE until
     * the section reports it has reached its end, so pages fetched later through fetchMore keep
     * arriving here and rebuild the list.
     */
    @Override
    public final void update(Object sectionObj, Object messageObj, Object arg) {
        Section sect = (Section) sectionObj;
        Section.Message message = (Section.Message) messageObj;

        if ((message == Section.Message.END_UPDATE ||
                message == Section.Message.EXCEPTION ||
                message == Section.Message.RELOGIN) && sect.hasReachedEnd()) {
            // Clearing updating here keeps onDestroy from trying to remove the observer a second
            // time.
            sect.removeObserver(this);
            updating = false;
        }

        if (message == Section.Message.END_UPDATE) {
            // Items new in this fetch go to FlipboardManager first; then the list is rebuilt from
            // the section's full item list.
            List<FeedItem> items = sect.getNewItems();
            if (items != null && !items.isEmpty()) {
                FlipboardManager.instance.processNewItems(sect, items);
            }

            loadItems(sect);
        }

        // A fetch that failed ends the pull to refresh as one that succeeded does.
        if (message == Section.Message.END_UPDATE || message == Section.Message.EXCEPTION
                || message == Section.Message.RELOGIN) {
            if (swipeRefreshLayout.isRefreshing()) {
                if (swipeRefreshLayout.isRefreshing()) {
                    // setRefreshing changes a view, so it is posted to the main thread like the
                    // list changes in loadItems.
                    FlipboardManager.instance.postOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    });
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain FrameLayout is kept as the root so that reloadContentView can swap its only
        // child without replacing the fragment's view.
        this.container = new FrameLayout(getActivity());
        this.container.addView(createContentView(inflater, this.container));
        return this.container;
    }

    /**
     * 在主线程上重新创建内容视图并替换当前的内容
     */
    void reloadContentView() {
        // Depends on onCreateView having created container. The new view is built before the old
        // one is removed, and nothing happens once the fragment has no activity.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    View view = createContentView(LayoutInflater.from(activity), container);
                    container.removeAllViews();
                    container.addView(view);
                }
            }
        });
    }

    /**
     * 创建当前Fragment的内容视图
     *
     * @param inflater  View构造器
     * @param container 包含ViewList的FrameLayout
     * @return View
     */
    final View createContentView(LayoutInflater inflater, ViewGroup container) {
        //当前Flipboard用户
        User user = FlipboardManager.instance.user;
        // Stays null when FlipboardManager has no user, and null is then what the method returns.
        View view = null;
        if (user != null) {
            //有Flipboard账号
            if (!user.hasNoFlipboardAccount()) {
                //拉取布局
                view = inflater.inflate(R.layout.notifications_fragment_layout, container, false);
                // Binding has to come before the fields below are used; each new view is bound
                // again, so the fields always point into the current layout.
                ButterKnife.bind(this, view);
                swipeRefreshLayout.setEnabled(true);
                swipeRefreshLayout.setOnRefreshListener(this);
                swipeRefreshLayout.setColorSchemeResources(R.color.brand_red);

                //加载通知Section
                section = FlipboardManager.instance.user.getNotificationsSection();

                // Without a notifications section, the layout shows with no adapter, no fetch and
                // no banner.
                if (section != null) {
                    notificationAdapter = new NotificationsAdapter((FlipboardActivity) getActivity());
                    // The list is filled from what the section holds before its fetch starts: a
                    // fetch that ended while loadItems ran could otherwise have its list replaced
                    // by this older one.
                    //填写通知列表的items
                    loadItems(section);
                    //开始更新
                    loadSection();
                    //放置一个Adapter
                    listView.setAdapter(notificationAdapter);
                    //通知列表的items设置监听器，绑定事件响应方法
                    listView.setOnItemClickListener(this);
                    // Example: with the config flag on and the gift flow available, a stored count
                    // of 4 shows the banner; logResuming raises it to 5, and the next build hides
                    // it. A tap on the banner sets the count to 5 at once.
                    showBanner = FlipboardManager.instance.getConfigSetting().EnableGiftOfFlipboardSendFlow &&
                            FlipboardManager.instance.isGiftSendFlowAvailable() &&
                            FlipboardManager.instance.prefs.getInt("count_banner_display_times", 0) < 5;
                    if (showBanner) {
                        notificationBannerLayout.setVisibility(View.VISIBLE);
                        notificationBannerLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AccountFlowLauncher.launchGiftFlow(getContext(), "notification_list");
                                FlipboardManager.instance.prefs.edit().putInt("count_banner_display_times", 5).apply();
                            }
                        });
                    }
                }
            } else {
                // When hasNoFlipboardAccount holds, an email sign-up view is returned if
                // englishLocale, computed once when the class loads, is true; otherwise the
                // anonymous profile layout is used.
                if (englishLocale) {
                    // give em the email subscription
                    String emailTitle = FlipboardApplication.instance.getString(R.string.email_subscription_title_ten_for_today);
                    String emailBody = FlipboardApplication.instance.getString(R.string.email_subscription_body_ten_for_today);
                    return EmailSubscriptionView.create((FlipboardActivity) getActivity(), emailTitle, emailBody, "notification_list");
                } else {
                    view = inflater.inflate(R.layout.profile_anonymous_user, container, false);
                    FLTextView accountDescription = (FLTextView) view.findViewById(R.id.account_description);
                    accountDescription.setText(FlipboardApplication.instance.getString(R.string.notifications_empty_state_message));
                    // Wires action_create_account and action_log_in to the handler's methods; the
                    // fragment's own view fields are not bound for this layout.
                    ButterKnife.bind(new AccountLoginViewClickHandler(), view);
                }
            }
        }

        return view;
    }

    /**
     * Splits the section's current items into a share group and a notifications group. It appends
     * the view-all entry and, while more can be fetched online, a loading item, then hands the
     * combined list to the adapter on the main thread. Called from createContentView and from
     * update after each END_UPDATE.
     */
    private void loadItems(final Section section) {
        final Resources resources = FlipboardApplication.instance.getResources();
        List<FeedItem> items = section.items;
        List<ContentDrawerListItem> notificationsItems = new ArrayList<>();
        final List<ContentDrawerListItem> shareItems = new ArrayList<>();
        //group notification items
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            // Headers lead each group only when peer-to-peer sharing is enabled; when it is
            // disabled, the share group is later left out entirely.
            shareItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.shared_with_you), null));
            notificationsItems.add(new ContentDrawerListItemHeader(resources.getString(R.string.content_guide_notifications_section_display_name), null));
        }

        User user = FlipboardManager.instance.user;
        if (items != null) {
            for (FeedItem item : items) {
                // Items the user has muted for this section's remote id are left out of both
                // groups.
                if (user.isItemMuted(item, section.descriptor.remoteid)) {
                    continue;
                }
                if (item.notificationType.equals("sharedwith")) {
                    shareItems.add(item);
                } else {
                    //否则添加到notificationItem列表中
                    notificationsItems.add(item);
                }
            }
        }
        //分享列表的最后一项是“查看全部分享给你的”入口
        ConfigSection sharedWithYouSection = new ConfigSection();
        // The view-all entry is always the last share item. If the user has no section for its
        // remote id, a non-persistent temp section is added first.
        sharedWithYouSection.icon = "content_guide_shared_with_you";
        sharedWithYouSection.remoteid = "auth/flipboard/curator/magazine/sharedwithyou";
        sharedWithYouSection.setName(resources.getString(R.string.view_all_shared_with_you_button));
        if (FlipboardManager.instance.user.getSection("auth/flipboard/curator/magazine/sharedwithyou") == null) {
            Section tempSection = new Section("auth/flipboard/curator/magazine/sharedwithyou", "", null, null, false);
            tempSection.persistent = false;
            FlipboardManager.instance.user.addTempSection(tempSection);
        }
        shareItems.add(sharedWithYouSection);

        // The loading item is added only while the section has more to fetch and the network is
        // connected.
        if (!section.hasReachedEnd()) {
            if (NetworkManager.instance.isConnected()) {
                notificationsItems.add(new ContentDrawerListItemBase() {
                    @Override
                    public int getItemType() {
                        // Each call to getItemType starts fetchMore when the section allows it, so
                        // a request for this item's type, such as the one in onItemClick, starts
                        // the next page. Type 12 also makes onItemClick ignore the item.
                        if (section.canFetchMore()) {
                            section.fetchMore(true, null, null);
                        }

                        // 加载指示项
                        return 12;
                    }
                });
            }
        }

        // Empty means only the header is present, or with sharing disabled, which adds no
        // header, nothing at all.
        final boolean showEmptyState = notificationsItems.size()
                == (FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing ? 0 : 1);
        // Example: with sharing enabled, a section holding only shared items leaves just the
        // header, size 1, so the empty text shows even though share items are listed; a loading
        // item raises the size to 2 and hides the text. The capacity counts the share group even
        // when sharing is disabled and the group is skipped.
        final List<ContentDrawerListItem> allItems = new ArrayList<>(shareItems.size() + notificationsItems.size());
        if (!FlipboardManager.instance.getConfigSetting().DisablePeerToPeerSharing) {
            allItems.addAll(shareItems);
        }

        allItems.addAll(notificationsItems);

        // allItems and showEmptyState are final locals, so the posted runnable uses exactly the
        // lists built in this call.
        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                notificationAdapter.setItems(allItems);
                if (showEmptyState) {
                    emptyStateText.setText(resources.getString(R.string.notifications_empty_state_message));
                    emptyStateText.setVisibility(View.VISIBLE);
                } else {
                    emptyStateText.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // Asking the loading item for its type also starts fetchMore, as loadItems arranges,
        // before the item is skipped below.
        ContentDrawerListItem item = (ContentDrawerListItem) parent.getAdapter().getItem(position);
        int itemType = item.getItemType();
        // 跳过禁用项、类型 1 的项和加载指示项（12）
        if (item.isDisabled() || itemType == 1 || itemType == 12) {
            return;
        }

        // Type 4 items are treated as ConfigSection, like the view-all entry, and opened as a new
        // temp section.
        if (itemType == 4) {
            ConfigSection sectionListItem = (ConfigSection) item;
            Section section = new Section(sectionListItem);
            FlipboardManager.instance.user.addTempSection(section);

            FragmentActivity activity = getActivity();
            if (activity != null) {
                startActivity(section.buildIntent(activity, "userSectionList"));
            }
        } else {
            FeedItem feedItem = (FeedItem) item;
            //有引用的FeedItems则打开社交卡片，否则打开其对应的SectionLink
            if (feedItem.notificationType.equals("follow") || feedItem.referredByItems == null || feedItem.referredByItems.isEmpty()) {
                // A follow notification, or one with no referring items, opens its first section
                // link; with no links, the tap does nothing.
                if (feedItem.sectionLinks != null && !feedItem.sectionLinks.isEmpty()) {
                    //当前feedItem的第一个SectionLink
                    FeedSectionLink sectionLink = feedItem.sectionLinks.get(0);
                    Section section = new Section(sectionLink);
                    FlipboardManager.instance.user.addTempSection(section);
                    startActivity(section.buildIntent(getActivity(), "contentGuide"));
                }
            } else {
                //通知列表进行打开
                FlipboardActivity activity = (FlipboardActivity) getActivity();
                // The social card opens only while the activity is still active.
                if (activity != null && activity.isActive) {
                    AccountFlowLauncher.openSocialCard(activity, feedItem.id, "notification_list", false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with removeObserver in onDestroy.
        FlipboardManager.instance.addObserver(this.sectionListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this fragment as observer only while a fetch is still observed, looking the
        // section up again from the user instead of using the field.
        if (updating) {
            FlipboardManager.instance.user.getNotificationsSection().removeObserver(this);
            updating = false;
        }
        FlipboardManager.instance.removeObserver(this.sectionListener);
    }

    @Override
    public final void logResuming(boolean shown) {
        super.logResuming(shown);
        // Once the count reaches 5, the next createContentView keeps the banner hidden.
        if (this.showBanner) {
            SharedPreferences prefs = FlipboardManager.instance.prefs;
            prefs.edit().putInt("count_banner_display_times", prefs.getInt("count_banner_display_times", 0) + 1).apply();
        }
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
                .set(UsageEvent.CommonEventData.type, "notification_list").submit();

        SharedPreferences mPrefs = FlipboardManager.instance.prefs;
        // Clears the one-time unread-indicator flag whenever it is set on resume.
        if (mPrefs.getBoolean("pref_key_show_notifications_unread_indicator_once", false)) {
            mPrefs.edit().putBoolean("pref_key_show_notifications_unread_indicator_once", false).apply();
        }
    }

    /**
     * Loads the content for the section.
     * 加载拉取页面数据
     */
    private void loadSection() {
        // The observer is added before the fetch starts, and updating records the registration for
        // onDestroy.
        section.addObserver(this);
        updating = true;
        section.fetch(true, null, null);
    }

    @Override
    public final void onRefresh() {
        // Each pull starts another fetch; update stops the spinner when the fetch ends, fails or
        // asks for relogin.
        loadSection();
    }

    /**
     * Target of ButterKnife.bind for the anonymous layout's two buttons.
     */
    class AccountLoginViewClickHandler {
        @OnClick(R.id.action_create_account)
        public void onClickCreateAccount() {
            AccountFlowLauncher.launchCreateAccount(getActivity(), "notification_list");
        }

        @OnClick(R.id.action_log_in)
        public void onClickLogin() {
            startActivity(new Intent(getActivity(), LoginActivity.class));
        }
    }
}

/*
 * Holds one user's sections, accounts, magazines and server-synced UserState. It loads them from
 * local database tables on construction and keeps those tables, the server and listeners in step.
 * Every change to the synced state goes through pushState: the change is applied under lock, a
 * snapshot of userState plus the section descriptors becomes pendingState, and a timer task
 * uploads it a few seconds later. A newer change replaces a task that has not run yet. Down syncs
 * (sync, fetchUserInfo) fetch the server copy, and syncUserState reconciles the local section list
 * with it. Each change is announced twice: on userBus and to the ObserverList observers.
 */
package flipboard.service;

import android.content.ContentValues;
import android.content.SharedPreferences;

import flipboard.abtest.ExperimentManager;
import flipboard.analytics.UsageEvents;
import flipboard.analytics.UsageReporter;
import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.section.ItemAuthorNames;
import flipboard.gui.section.ItemHiddenMessage;
import flipboard.gui.section.ItemsMutedMessage;
import flipboard.gui.section.SectionFragment$UserBusMessage;
import flipboard.gui.section.SectionFragment$UserBusMessage$Type;
import flipboard.io.NetworkManager;
import flipboard.io.SectionCache;
import flipboard.json.JsonUtils;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.ConfigService;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.FlapObjectResult;
import flipboard.model.Magazine;
import flipboard.model.MagazineListResult;
import flipboard.model.TocSection;
import flipboard.model.UserInfo;
import flipboard.model.UserService;
import flipboard.model.UserState;
import flipboard.model.UserState.MutedAuthor;
import flipboard.model.flapresponse.UnreadNotificationsResponse;
import flipboard.toolbox.Format;
import flipboard.toolbox.ObjectPool;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ObserverList;
import flipboard.toolbox.lifecycle.LifecycleSubject;
import flipboard.toolbox.lifecycle.ResponseSubscriber;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.toolbox.usage.UsageEvent.CommonEventData;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.util.Callback2;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Observers registered here receive a Message plus an argument, which is a section, an account, a
 * magazine list or null. The preference listener keeps showStatusUpdates current once the
 * constructor has registered it.
 */
public final class User
        extends ObserverList<User, User.Message, Object>
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Shared with DeferredSyncRunnable, which logs through User.log.
     */
    public static final Log log = Log.getLog("service");

    public final FlipboardManager manager = FlipboardManager.instance;
    /**
     * Lets isAuthorMuted reuse MutedAuthor probes instead of allocating one per feed item check.
     * obtain can return null, and that method then creates a new probe.
     */
    private ObjectPool<Class> objectPool = new ObjectPool<Class>(1, 3);
    /**
     * Ordered home sections. After loadSections, cover stories sits at index 0 with position 0.
     * The copy-on-write list lets loops here iterate while other threads add or remove.
     * sortSections swaps in a whole new list, so a reference held across a sort can be stale.
     */
    public List<Section> sections = new CopyOnWriteArrayList<Section>();
    /**
     * Sections that hold state but are not shown in the home list and are not saved in the user state.
     */
    public List<Section> librarySections = new CopyOnWriteArrayList<Section>();
    /**
     * Sections that were opened but not followed. getOrCreateSection adds to this list,
     * findSectionByRemoteId searches it before sections, and nothing here writes it to the
     * database.
     */
    public List<Section> tempSections = new ArrayList<Section>(5);
    /**
     * Keyed by Account.getKey(). updateAccounts compares these keys with service + ":" + userid
     * strings when deciding which accounts to drop.
     */
    public final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>(30);

    /**
     * Monitor for pendingState, syncNeeded and syncTask, which are read and reset together.
     * pushState also holds it while a UserStateChange is applied, so changes never interleave with
     * taking the pending snapshot.
     */
    Object lock = new Object();
    /**
     * Kept at position 0 and left out of the section list sent to the server.
     * removeSectionInternal never removes it.
     */
    public Section coverStories;
    /**
     * Null until a state is read from the database or adopted from the server. syncUserState and a
     * successful upload replace the whole object rather than editing it.
     */
    public UserState userState;

    /**
     * If a sync is pending, i.e. the userState was changed but not yet uploaded to the server.
     */
    UserState pendingState;

    /**
     * Is non-zero if a sync is pending, usually if a change to the userState was done and has not yet reached the server.
     */
    long syncNeeded;

    /**
     * A pending sync task.
     */
    TimerTask syncTask;

    /**
     * True only while syncUserState is rebuilding sections. During that time pushState applies
     * changes but queues no upload, so the state just taken from the server is not sent straight
     * back.
     */
    private boolean syncing;

    /**
     * "0" marks a user without an account yet; setUid can replace only that value.
     */
    public String uid;
    /**
     * Timestamp of last infoRequest.
     */
    public long lastInfoRequest;
    /**
     * Timestamp of our last refresh
     */
    public long lastRefresh;
    /**
     * When the last cover stories refresh started, in ms since the epoch.
     */
    public long lastCoverStoriesRefresh;
    /**
     * refreshUnreadCount changes this only when the server reports a count above zero.
     */
    public int unreadCount;
    public boolean privateProfile;

    /**
     * The user's own magazines.
     */
    public List<Magazine> magazines;
    /**
     * Magazines the user contributes to, read from rows whose contributor column is 1. Both
     * magazine lists stay null until the background load or a fetch fills them.
     */
    public List<Magazine> contributorMagazines;

    /**
     * Reference to the notifications Section, which
     * is not part of the home drawer flow as other sections are.
     */
    Section notificationsSection;

    /**
     * Attached to each section that loadSections or insertSection admits, and detached when
     * removeSectionInternal drops it.
     */
    final Observer<Section, Section.Message, Object> sectionListener;
    /**
     * SYNC_STARTED while a down sync is in flight, which stops sync from starting another.
     * Otherwise it holds SYNC_SUCCEEDED or SYNC_FAILED.
     */
    private User.Message syncState;
    /**
     * Mirrors the show_status_updates preference (default true). When false, isItemMuted hides
     * every status item.
     */
    private boolean showStatusUpdates;
    /**
     * Carries the same UserEvent messages as notifyObservers, for lifecycle-bound subscribers.
     * uiBus carries UI-only messages such as muted or hidden items.
     */
    public final LifecycleSubject<UserEvent, User.Message> userBus = new LifecycleSubject<>();
    public final LifecycleSubject<SectionFragment$UserBusMessage, SectionFragment$UserBusMessage$Type> uiBus = new LifecycleSubject<>();
    /**
     * Observers passed to sync. They stay attached until the next terminal sync state, when
     * setSyncState removes them. This list is guarded by its own monitor, not by lock.
     */
    private ArrayList<Observer<User, Message, Object>> pendingCallbacks = new ArrayList<Observer<User, Message, Object>>();
    /**
     * 0 when idle. fetchMagazines sets it to 2 for its two requests and each reply counts it down,
     * so only a success that brings it to 0 announces the change.
     */
    AtomicInteger magazineFetchCount = new AtomicInteger();

    /**
     * Each value is sent both as a UserEvent on userBus and to the observers.
     */
    public enum Message {
        SECTION_ADDED,
        SECTION_REMOVED,
        ACCOUNT_ADDED,
        ACCOUNT_REMOVED,
        SYNC_STARTED,
        SYNC_SUCCEEDED,
        SYNC_FAILED,
        SECTIONS_CHANGED,
        MAGAZINES_CHANGED,
        MUTED_AUTHORS_CHANGED,
        FOLLOWING_CHANGED,
        UNREAD_NOTIFICATIONS_UPDATED,
    }

    /**
     * The order here matters. The userstate row is ensured before it is read, and the stored state
     * and syncNeeded are read before loadSections. Re-queuing an unsent change has to wait until
     * the sections exist, because pushState refuses to sync with one section or fewer.
     */
    public User(String uid) {
        this.uid = uid;
        sectionListener = new SectionListener(this);
        loadUserState();

        // Only a signed-in uid has a userstate row, so an anonymous user starts with userState
        // null.
        if (hasValidUid()) {
            manager.runDbTransaction("userstate", true, new DatabaseTask() {
                @Override
                public void execute() {
                    final String query = "SELECT * FROM userstate where uid = ?";
                    query(query, User.this.uid);
                    // Only the first matching row is read; loadUserState keeps a single row per
                    // uid.
                    if (cursor.moveToNext()) {
                        log.debug("cursor count: %d", cursor.getCount());
                        byte[] bytes = getBlob("state");
                        if (bytes != null) {
                            userState = JsonUtils.fromBytes(bytes, UserState.class);
                        }
                        // The row stores seconds, so this converts to milliseconds. A non-zero
                        // value means a change never reached the server, so it is queued again
                        // (below, once the sections are loaded).
                        syncNeeded = getLong("syncNeeded") * 1000;
                        if (syncNeeded > 0) {
                            // The sections list is still empty at this point, so this pushState
                            // only logs a warning and returns false. The re-queue that takes
                            // effect is the one after loadSections.
                            pushState(null);
                        }
                        // Stored in seconds, so a stored 1200 becomes 1,200,000 ms. loadSections
                        // compares it with the clock to decide which sections need refreshing.
                        lastRefresh = 1000L * getLong("lastRefresh");
                        log.debug("last refresh: %s", new Date(lastRefresh));
                    }
                }
            });
            // The manager hears about the loaded state only when a stored state was found.
            if (userState != null) {
                log.debug("Revision %d", userState.getRevision());
                manager.onUserStateChanged(this);
            } else {
                log.debug("No existing user state for: %s", this.uid);
            }
        }

        // Accounts are loaded for any uid, including "0", and each row becomes an Account keyed by
        // getKey.
        manager.runDbTransaction("accounts", true, new DatabaseTask() {
            @Override
            public void execute() {
                final String query = "SELECT * FROM ACCOUNTS where uid = ?";
                query(query, User.this.uid);
                while (cursor.moveToNext()) {
                    Account account = new Account(this);
                    accounts.put(account.getKey(), account);
                }
            }
        });
        log.info("Loaded %,d accounts from database", accounts.size());

        // Magazines load off the calling thread. Until that finishes both lists are null, so
        // getMagazines may start a network fetch in the meantime.
        FlipboardManager.instance.runInBackground("User:loadMagazines", new Runnable() {
            @Override
            public void run() {
                final List<Magazine> myMagazines = new ArrayList<>();
                final List<Magazine> myContributorMagazines = new ArrayList<>();

                manager.runDbTask("magazines", new DatabaseTask() {
                    @Override
                    public void execute() {
                        if (tableExists("magazines")) {
                            // Sorting on contributor and then id returns owned rows first, each
                            // group in the order saveMagazines inserted them.
                            String query = "SELECT * FROM MAGAZINES WHERE uid = ? ORDER BY contributor ASC, id ASC";
                            query(query, User.this.uid);
                            while (cursor.moveToNext()) {
                                Magazine magazine = Magazine.magazineFromDatabaseHandler(this);
                                boolean contributor = getLong("contributor") == 1;
                                if (contributor) {
                                    myContributorMagazines.add(magazine);
                                } else {
                                    myMagazines.add(magazine);
                                }
                            }
                        } else {
                            log.severe("Unable to load magazines because table doesn't exist");
                        }
                    }
                });

                // Assigned only after the whole read, so readers see either null or a complete
                // list.
                magazines = myMagazines;
                contributorMagazines = myContributorMagazines;

                log.debug("Loaded " + magazines.size() + " magazines and " + contributorMagazines.size() + " contributor magazines from database");
                // Announced after the load even when no rows were found.
                userBus.onEvent(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                notifyObservers(Message.MAGAZINES_CHANGED, magazines);
            }
        });
        loadSections();
        // A change that never reached the server is queued again, now that its sections are here.
        if (syncNeeded > 0) {
            pushState(null);
        }
        SharedPreferences settings = manager.prefs;
        showStatusUpdates = settings.getBoolean("show_status_updates", true);
        // Registering after reading the value means later edits to the preference reach
        // onSharedPreferenceChanged.
        settings.registerOnSharedPreferenceChangeListener(this);
        // The starting sync state reflects only whether a stored state exists, not whether it
        // matches the server.
        syncState = hasUserState() ? Message.SYNC_SUCCEEDED : Message.SYNC_FAILED;
        if (!hasNoFlipboardAccount()) {
            createNotificationsSection();
        }

        // A one-time step. The flag is saved before the background work runs, so a failed clear is
        // logged and not retried.
        boolean hasClearedOldItemStorage = settings.getBoolean("has_cleared_old_item_storage", false);
        if (!hasClearedOldItemStorage) {
            settings.edit().putBoolean("has_cleared_old_item_storage", true).apply();
            FlipboardManager.instance.runInBackground("User:clearOldItemStorage", new Runnable() {
                @Override
                public void run() {
                    manager.runDbTask("sections", new DatabaseTask() {
                        @Override
                        public void execute() {
                            ContentValues values = new ContentValues();
                            values.put("items", (byte[]) null);
                            // With no where clause, every row of the sections table has its items
                            // blob set to null, for all uids. A result of 0 rows is logged as an
                            // error.
                            int affectedRows = db.update(table, values, null, null);
                            if (affectedRows <= 0) {
                                Log.main.error("Unable to clear old item storage");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Never returns null. A null service, a missing account, or an account without links all give
     * an empty immutable list.
     */
    public List<UserService.WebLink> getWebLinks(String service) {
        List<UserService.WebLink> links = Collections.emptyList();
        if (service != null) {
            Account account = getAccount(service);
            if (account != null && account.userService != null && account.userService.links != null) {
                links = account.userService.links;
            }
        }
        return links;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences settings, String key) {
        if (key.equals("show_status_updates")) {
            showStatusUpdates = settings.getBoolean("show_status_updates", true);
        }
    }

    /**
     * A uid can be set only once. "0" is rejected, a matching uid does nothing, and a different
     * uid on a signed-in user throws. Going from "0" to, say, "123" rewrites the uid on every
     * section row. It then creates and saves the userstate row before building notifications and
     * refreshing the unread count, both of which need the valid uid.
     */
    public void setUid(String newUid) {
        if (newUid.equals("0")) {
            throw new IllegalArgumentException("cannot set a user's uid to 0");
        }

        if (hasValidUid()) {
            if (!this.uid.equals(newUid)) {
                throw new IllegalArgumentException(
                        Format.format("warning new uid doesn't match existing: %s vs %s", newUid, uid));
            }
        } else {
            this.uid = newUid;
            final String finalNewUid = newUid;
            manager.runDbTransaction("sections", true, new DatabaseTask() {
                @Override
                public void execute() {
                    final ContentValues values = new ContentValues();
                    values.put("uid", finalNewUid);
                    final String[] where = new String[1];
                    // One where-array is reused for each section's row id.
                    for (Section section : sections) {
                        where[0] = String.valueOf(section.id);
                        boolean ok = update(values, "id = ?", where);
                        if (ok) {
                            log.debug("update user for section %s", section.describe());
                        } else {
                            log.error("failed to update section uid: %s", finalNewUid);
                        }
                    }
                }
            });
            // The manager learns the new uid before the userstate row is created and saved.
            manager.onUserUidSet(this);
            loadUserState();
            saveUserState();
            createNotificationsSection();
            refreshUnreadCount();
        }
    }

    /**
     * Initialize {@link #notificationsSection}. Called on User creation, or when a uid is first set.
     */
    private void createNotificationsSection() {
        // Built fresh on each call, with no title or service, and never added to sections.
        notificationsSection = new Section("auth/flipboard/curator%2Fnotifications", null, null, null, false);
        notificationsSection.isNotificationsSection = true;
    }

    /**
     * Returns true if the user has no Flipboard account.
     */
    public boolean hasNoFlipboardAccount() {
        return getAccount("flipboard") == null;
    }

    public boolean hasValidUid() {
        // Expects a non-null uid; isSignedIn is the variant that also treats null as signed out.
        return !uid.equals("0");
    }

    /**
     * Returns the non-user-visible Section that contains the current user's notifications.
     *
     * @return the {@link Section} containing the user's notifications, or null if the user is not
     * logged in or does not have a Flipboard account.
     */
    public Section getNotificationsSection() {
        Section section;
        // Requires both a real uid and a Flipboard account; the section is rebuilt if it was never
        // created.
        if (hasValidUid() && !hasNoFlipboardAccount()) {
            if (notificationsSection == null) {
                createNotificationsSection();
            }
            section = notificationsSection;
        } else {
            section = null;
        }
        return section;
    }

    /**
     * Fetch the number of notifications that have arrived since the user last read notifications.
     */
    public void refreshUnreadCount() {
        // No request is made for a user without a notifications section.
        if (getNotificationsSection() == null) {
            return;
        }
        FlapService.getFlapNetwork().getUnreadCount("flipboard")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        // The response is asked for the count belonging to this user's
                        // notifications remote id.
                        int unreadCount = ((UnreadNotificationsResponse) o).getUnreadCount(notificationsSection.descriptor.remoteid);
                        // A count of zero leaves unreadCount unchanged and sends no event.
                        if (unreadCount > 0) {
                            User.this.unreadCount = unreadCount;
                            userBus.onEvent(new UserEvent(Message.UNREAD_NOTIFICATIONS_UPDATED, User.this, null, null));
                            notifyObservers(Message.UNREAD_NOTIFICATIONS_UPDATED, null);
                        }
                    }
                })
                .doOnError(new UnreadCountErrorHandler(this))
                .subscribe(new ResponseSubscriber());
    }

    /**
     * Returns whether the notifications tab in the sidebar should display a special unread indicator.
     *
     * @return 0 if no unread indicator should be shown, or 1 if an unread indicator should be shown.
     */
    public static int getUnreadIndicatorCount() {
        // The preference holds a single boolean, which is turned into 1 or 0.
        return FlipboardManager.instance.prefs.getBoolean("pref_key_show_notifications_unread_indicator_once", false) ? 1 : 0;
    }

    public boolean hasUserState() {
        return userState != null;
    }

    /**
     * For example, getAccount("facebook")
     */
    public Account getAccount(String service) {
        // Returns the first account with this service. With two accounts for the same service,
        // which one is returned depends on ConcurrentHashMap iteration order.
        for (Account account : accounts.values()) {
            if (account.getService().equals(service)) {
                return account;
            }
        }
        return null;
    }

    public boolean hasAccount(String service) {
        return getAccount(service) != null;
    }

    /**
     * Adds/updates/removes accounts so that this User contains accounts equal to the given services.
     */
    public void updateAccounts(List<UserService> myServices, List<UserService> myReadLaterServices) {
        // Keys are built as service:userid. Example: services [twitter/42] with stored accounts
        // twitter:42 and facebook:7 removes facebook:7 and saves twitter:42 again. A null list
        // counts as empty, so two null lists remove every account.
        Set<String> existingKeys = new HashSet<>(30);
        if (myServices != null) {
            for (UserService service : myServices) {
                existingKeys.add(service.service + ":" + service.userid);
            }
        }
        if (myReadLaterServices != null) {
            for (UserService service : myReadLaterServices) {
                existingKeys.add(service.service + ":" + service.userid);
            }
        }

        List<Account> accountsToRemove = new ArrayList<>(accounts.size());
        for (Map.Entry<String, Account> e : accounts.entrySet()) {
            if (!existingKeys.contains(e.getKey())) {
                accountsToRemove.add(e.getValue());
            }
        }
        // Removal runs before saving, so saveAccount only meets accounts that are still wanted.
        removeAccounts(accountsToRemove);

        if (myServices != null) {
            for (UserService service : myServices) {
                Account account = new Account(service);
                saveAccount(account);
            }
        }
        if (myReadLaterServices != null) {
            for (UserService service : myReadLaterServices) {
                Account account = new Account(service, true);
                saveAccount(account);
            }
        }
    }

    /**
     * Tries the id as given, then with the auth/ prefix removed or added. Example: "auth/abc"
     * falls back to "abc", and "abc" falls back to "auth/abc".
     */
    public Section getSection(String remoteId) {
        if (remoteId == null) {
            return null;
        }
        Section section = findSectionByRemoteId(remoteId);
        if (section == null) {
            if (remoteId.startsWith("auth/")) {
                section = findSectionByRemoteId(remoteId.substring(5));
            } else {
                section = findSectionByRemoteId("auth/" + remoteId);
            }
        }
        return section;
    }

    /**
     * Default implementation uses a linear search.
     */
    private Section findSectionByRemoteId(String remoteId) {
        // Temporary sections are searched first, so a temp section shadows a followed one with the
        // same id. A match on the unread remote id also counts.
        if (remoteId != null) {
            for (Section section : tempSections) {
                if (remoteId.equals(section.descriptor.remoteid) || remoteId.equals(section.descriptor.unreadRemoteid)) {
                    return section;
                }
            }
            for (Section section : sections) {
                if (remoteId.equals(section.descriptor.remoteid) || remoteId.equals(section.descriptor.unreadRemoteid)) {
                    return section;
                }
            }
        }
        return null;
    }

    /**
     * A section that is not found is created as a temporary one, which is neither stored nor
     * synced.
     */
    public Section getOrCreateSection(String remoteId) {
        Section section = getSection(remoteId);
        if (section == null) {
            section = new Section(remoteId, null, null, null, false);
            addTempSection(section);
        }
        return section;
    }

    /**
     * Calls {@code cb} for each private section of {@code service}.
     */
    private void forEachPrivateSection(String service, Callback2<Section> cb) {
        // Only private sections of this service are passed to cb, followed sections before
        // temporary ones.
        for (Section section : sections) {
            if (section.descriptor._private && service.equals(section.descriptor.service)) {
                cb.invoke(section);
            }
        }

        for (Section section : tempSections) {
            if (section.descriptor._private && service.equals(section.descriptor.service)) {
                cb.invoke(section);
            }
        }
    }

    /**
     * Removes any sections associated with {@code service}.
     *
     * @param service
     */
    public void removeSectionsForService(String service) {
        final List<Section> removeList = new ArrayList<Section>();
        final List<Section> fromTemp = new ArrayList<Section>();

        // The collector is given both lists to fill during the iteration; nothing is removed until
        // the iteration has finished.
        forEachPrivateSection(service, new PrivateSectionCollector(this, fromTemp, removeList));

        // Temporary sections are only dropped from memory. Followed ones go through removeSection,
        // which deletes their rows and queues a sync.
        for (Section section : fromTemp) {
            tempSections.remove(section);
        }

        for (Section section : removeList) {
            removeSection(section);
        }
    }

    int getRevision() {
        // -1 with no state, so any server revision compares as newer.
        return userState == null ? -1 : userState.getRevision();
    }

    public UserState copyUserState() {
        return new UserState(userState);
    }

    /**
     * Inserts a new account row, or updates the existing row with the same key, then announces the
     * account and marks that service's private sections for refresh. An unchanged account whose
     * metadata is not flagged modified causes no write and no event.
     */
    public void saveAccount(final Account account) {
        manager.runDbTransaction("accounts", true, new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                Account oldAccount = accounts.get(account.getKey());
                values.put("uid", uid);
                values.put("descriptor", JsonUtils.toBytes(account.userService));
                // These columns are cleared on every save; the account data is stored in the
                // descriptor and metaData blobs.
                values.put("service", (byte[]) null);
                values.put("serviceId", (byte[]) null);
                values.put("name", (byte[]) null);
                values.put("screenName", (byte[]) null);
                values.put("email", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("profile", (byte[]) null);
                values.put("metaData", JsonUtils.toBytes(account.metaData));

                if (oldAccount != null) {
                    // The stored row id and metadata carry over to the incoming account, so the
                    // map entry keeps its database identity.
                    account.id = oldAccount.id;
                    account.metaData = oldAccount.metaData;
                    if (!account.metaData.modified && oldAccount.equals(account)) {
                        // if the account hasn't been modified, and it's the same, don't do anything
                        return;
                    }

                    update(values, "id = ?", new String[]{String.valueOf(oldAccount.id)});
                    log.debug("Updated account: %s:%s", account.getService(), oldAccount.id);
                    accounts.put(account.getKey(), account);
                } else {
                    // insert returns the new row id. A negative id is not logged as added, but the
                    // account still goes into the map.
                    account.id = insert(values);
                    if (account.id >= 0) {
                        log.info("added account: %s", account);
                    }
                    accounts.put(account.getKey(), account);
                }
                // Cleared after the write, so the next save with no change can be skipped.
                account.metaData.modified = false;
                userBus.onEvent(new UserEvent(Message.ACCOUNT_ADDED, User.this, null, account));
                notifyObservers(Message.ACCOUNT_ADDED, account);
                // The account behind that service's private sections changed, so those sections
                // are marked for refresh.
                updateSectionsForAccount(account);
            }
        });
    }

    /**
     * Deletes each account's row by id and its map entry by key, sending one ACCOUNT_REMOVED event
     * per account.
     */
    public void removeAccounts(final List<Account> accountList) {
        manager.runDbTransaction("accounts", true, new DatabaseTask() {
            @Override
            public void execute() {
                final String[] where = new String[1];
                for (Account account : accountList) {
                    String accountId = String.valueOf(account.id);
                    where[0] = accountId;
                    log.debug("removing account: %s", account);
                    delete("id = ?", where);
                    accounts.remove(account.getKey());
                    userBus.onEvent(new UserEvent(Message.ACCOUNT_REMOVED, User.this, null, account));
                    User.this.notifyObservers(Message.ACCOUNT_REMOVED, account);
                }
            }
        });
    }

    /**
     * Applies {@code change} and, if it changed the state, queues the new state for upload to the server.
     */
    public boolean pushState(UserStateChange change) {
        // Returns false without queueing when the uid is invalid or there is at most one section.
        // While syncUserState runs, or when the change did nothing, it returns the change's own
        // result without queueing. Otherwise it snapshots the state, records the time in
        // syncNeeded, schedules an upload five seconds later if online, persists syncNeeded and
        // returns true.
        boolean result;
        synchronized (lock) {
            // A null change means "resync" and counts as changed. The change is applied before any
            // other check, so it stays applied in memory even when no upload is queued.
            result = change == null || change.apply();
            if (!hasValidUid()) {
                return false;
            }

            if (syncing || !result) {
                // syncUserState is currently running or nothing changed, don't queue up another sync.
                return result;
            }
            // Guards the server copy against an almost empty list. With only cover stories loaded,
            // the snapshot would list no sections at all, because cover stories is left out below.
            if (sections.size() <= 1) {
                log.warning("not sync'ng after state change: there's only %d sections on client!", sections.size());
                return false;
            }

            // The snapshot is a new UserState built from the current one, plus every section
            // descriptor except cover stories, in list order.
            pendingState = new UserState(userState);
            // A non-zero value marks a pending change and holds the time of the latest one in ms.
            syncNeeded = System.currentTimeMillis();
            for (Section section : sections) {
                if (section != coverStories) {
                    pendingState.addSection(section.descriptor);
                }
            }

            // Offline, the change is only recorded below, to go with the next change or start.
            if (NetworkManager.instance.isConnected()) {
                // Rescheduling cancels the earlier task, so two changes 2 s apart produce one
                // upload, 5 s after the second.
                scheduleSync(1000 * 5); // 5s sync delay
            }
        }

        // Runs outside the lock and persists only the pending flag, in seconds (12,345 ms is
        // stored as 12). A change not uploaded before shutdown is therefore queued again on the
        // next start.
        manager.runDbTransaction("userstate", true, new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("syncNeeded", syncNeeded / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
        return true;
    }

    /**
     * Schedules the upload of the pending state after {@code delay} ms, replacing any scheduled upload.
     */
    void scheduleSync(long delay) {
        // Cancels any scheduled upload first, so at most one is waiting. With no pendingState,
        // nothing new is scheduled.
        synchronized (lock) {
            if (syncTask != null) {
                syncTask.cancel();
            }
            if (pendingState != null) {
                syncTask = new TimerTask() {
                    @Override
                    public void run() {
                        // Connectivity is checked when the task fires. If offline, pendingState
                        // and syncNeeded are left in place for the next change or start.
                        if (NetworkManager.instance.isConnected()) {
                            synchronized (lock) {
                                // A task replaced by scheduleSync, or disowned by
                                // DeferredSyncRunnable, may still fire; only the current syncTask
                                // uploads.
                                if (this == syncTask) {
                                    syncTask = null;
                                    final UserState stateToPut = pendingState;
                                    final long syncRequestedAt = syncNeeded;
                                    // Cleared before the request, so changes made while it is in
                                    // flight build a new pending snapshot instead of joining this
                                    // one.
                                    pendingState = null;
                                    syncNeeded = 0;
                                    Flap flap = FlipboardManager.instance.getFlap();
                                    FlapCallback callback = new FlapCallback() {
                                        @Override
                                        public void notifySuccess(Object data) {
                                            UserState state = (UserState) data;
                                            if (state.success) {
                                                // On success the uploaded snapshot becomes the state
                                                // with the server's revision, and it is saved
                                                // together with the now-zero syncNeeded.
                                                userState = stateToPut;
                                                log.debug("put state succeeded: revision %s => %s", userState.state.revision, state.revision);
                                                userState.state.revision = state.revision;
                                                User.this.saveUserState();
                                                setSyncState(Message.SYNC_SUCCEEDED);
                                                // Positions are renumbered to match list indices.
                                                // Example: [cover, a, b] with positions 0, 1, 3
                                                // leaves b at 2.
                                                for (int i = sections.size() - 1; i >= 0; i--) {
                                                    Section section = sections.get(i);
                                                    if (section.position != i) {
                                                        section.position = i;
                                                    }
                                                }
                                            } else {
                                                // The server refused the state. fetchUserInfo adopts
                                                // the server copy, and the sync result follows that
                                                // fetch, which fails at once if another change is
                                                // pending.
                                                log.debug("put state failed: %s", state);
                                                User.this.fetchUserInfo(new FlapCallback() {
                                                    @Override
                                                    public void notifySuccess(Object newData) {
                                                        setSyncState(Message.SYNC_SUCCEEDED);
                                                    }

                                                    @Override
                                                    public void notifyFailure(String newErrorMessage) {
                                                        setSyncState(Message.SYNC_FAILED);
                                                    }
                                                });
                                            }
                                        }

                                        @Override
                                        public void notifyFailure(String errorMessage) {
                                            // A transport failure only reports SYNC_FAILED; this
                                            // callback does not reschedule the snapshot.
                                            log.debug("PutState failure: %s", errorMessage);
                                            setSyncState(Message.SYNC_FAILED);
                                        }
                                    };
                                    (new UserStateRequest(flap, User.this)).putState(stateToPut, callback);
                                }
                            }
                        }
                    }
                };
                // Runs once, after the delay, on the manager's timer.
                manager.timer.schedule(syncTask, delay);
            }
        }
    }

    /**
     * Triggers a sync from upstream of userstate.
     * Note: this does not include section items.
     */
    public void sync(Observer<User, User.Message, Object> observer) {
        // Pulls the server state. The observer is attached for this sync only and removed when it
        // succeeds or fails. If a sync is already running, the observer is still attached and
        // hears that one finish. A pending local change or an invalid uid fails at once, so unsent
        // changes are not overwritten.
        Flap flap = FlipboardManager.instance.getFlap();
        if (observer != null) {
            synchronized (pendingCallbacks) {
                pendingCallbacks.add(observer);
                addObserver(observer);
            }
        }

        if (this.pendingState != null) {
            setSyncState(Message.SYNC_FAILED);
        } else if (!hasValidUid()) {
            setSyncState(Message.SYNC_FAILED);
        } else {
            switch (syncState) {
                case SYNC_STARTED:
                    Log.main.debug("Not doing a down sync: one is already running");
                    break;
                default:
                    setSyncState(Message.SYNC_STARTED);
                    int revision = userState == null ? -1 : userState.getRevision();
                    FlapCallback callback = new FlapCallback() {
                        @Override
                        public void notifySuccess(Object data) {
                            UserState state = (UserState) data;
                            if (state.success) {
                                // An empty reply keeps the local state and, if there is one,
                                // queues it for upload.
                                if (state.empty()) {
                                    if (userState != null) {
                                        pushState(null);
                                    }
                                } else {
                                    // A server revision older than the local one gets the local
                                    // state pushed; an equal or newer one is adopted. Example:
                                    // local 12 and server 10 pushes. Server 12 goes to
                                    // syncUserState, which finds nothing to do.
                                    if (state.getRevision() < getRevision()) {
                                        pushState(null);
                                    } else {
                                        syncUserState(state);
                                    }
                                }
                                // Reported as success even when the sync only queued an upload.
                                setSyncState(Message.SYNC_SUCCEEDED);
                            } else {
                                // A reply flagged unsuccessful goes to this same callback's
                                // failure path.
                                notifyFailure(String.valueOf(state.errormessage));
                            }
                        }

                        @Override
                        public void notifyFailure(String errorMessage) {
                            log.debug("GetState failure: %s", errorMessage);
                            setSyncState(Message.SYNC_FAILED);
                        }
                    };
                    UserStateRequest userStateRequest = new UserStateRequest(flap, this);
                    userStateRequest.getState(revision, callback);
                    break;
            }
        }
    }

    public void refresh(boolean force) {
        // Offline, or while the manager is already refreshing, nothing is marked or saved.
        if (!NetworkManager.instance.isConnected()) {
            log.warning("network not connected");
            return;
        }
        if (manager.isRefreshing()) {
            return;
        }
        for (Section section : sections) {
            // Placeholder sections, which wait for an account, are not marked.
            if (!section.details.isPlaceHolder) {
                section.needsRefresh = true;
            }
        }
        // The refresh time is recorded before refreshAll runs, not when it ends.
        saveLastRefresh();

        manager.refreshAll(force);
    }

    public void saveLastRefresh() {
        // Kept in ms in memory and written in seconds, matching how the constructor reads it back.
        lastRefresh = System.currentTimeMillis();
        manager.runDbTransaction("userstate", true, new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("lastRefresh", lastRefresh / 1000);
                update(values, "uid = ?", new String[]{uid});
            }
        });
    }

    /**
     * Fetch user info from upstream, syncs stats, accounts, magazines, and section list.
     */
    public void fetchUserInfo(final FlapCallback callback) {
        // Refuses while a local change is waiting to upload, so the server copy cannot replace it.
        // The callback then receives a null error message.
        if (pendingState != null) {
            if (callback != null) {
                callback.notifyFailure(null);
            }
            return;
        }
        lastInfoRequest = System.currentTimeMillis();
        FlapService.getFlapNetwork().userInfo(getRevision())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .subscribe(new ResponseSubscriber() {
                    @Override
                    public void onNext(Object object) {
                        UserInfo userInfo = ((UserInfo) object).get();
                        // Experiments are stored even when the reply is otherwise empty.
                        ExperimentManager.storeServerExperiments(userInfo.experiments);
                        // Empty info skips all updates but still counts as success for the
                        // callback.
                        if (!userInfo.empty()) {
                            privateProfile = userInfo.privateProfile;
                            updateAccounts(userInfo.myServices, userInfo.myReadLaterServices);
                            // A null magazine list keeps the current one.
                            setMagazines(userInfo.magazines);
                            // The user info is wrapped as a UserState and reconciled like a down
                            // sync; an unchanged revision makes this a no-op.
                            syncUserState(new UserState(userInfo));
                            // Statistics are written only when they differ from the stored ones.
                            if (userInfo.userState != null && !userInfo.userState.equals(userState.statistics)) {
                                userState.statistics = userInfo.userState;
                                saveUserState();
                            }
                        }
                        if (callback != null) {
                            callback.notifySuccess(null);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.main.info("failure: %s", e.getMessage());
                        if (callback != null) {
                            callback.notifyFailure(null);
                        }
                    }
                });
    }

    /**
     * Observers hear the new state before pending sync observers are detached, so an observer from
     * sync receives the terminal message. SYNC_STARTED leaves them attached.
     */
    void setSyncState(Message state) {
        syncState = state;
        notifyObservers(state, null);
        switch (state) {
            case SYNC_SUCCEEDED:
            case SYNC_FAILED:
                synchronized (pendingCallbacks) {
                    for (Observer<User, Message, Object> observer : pendingCallbacks) {
                        removeObserver(observer);
                    }
                    pendingCallbacks.clear();
                }
                break;
        }
    }

    /**
     * Creates the uid's userstate row if it is missing. pushState and saveLastRefresh only update
     * that row, so without it their writes would match nothing.
     */
    private void loadUserState() {
        if (hasValidUid()) {
            manager.runDbTransaction("userstate", true, new DatabaseTask() {
                @Override
                public void execute() {
                    query("select uid from userstate where uid = ?", uid);
                    if (!cursor.moveToNext()) {
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        insert(values);
                        log.debug("created userstate for uid=%s", uid);
                    }
                }
            });
        }
    }

    /**
     * Writes the serialized state and syncNeeded in seconds. If no row matched the update, it
     * inserts one with the uid.
     */
    void saveUserState() {
        if (hasValidUid()) {
            manager.runDbTransaction("userstate", true, new DatabaseTask() {
                @Override
                public void execute() {
                    ContentValues values = new ContentValues();
                    byte[] bytes = JsonUtils.toBytes(userState);
                    values.put("state", bytes);
                    values.put("syncNeeded", syncNeeded / 1000);
                    boolean updated = update(values, "uid = ?", new String[]{uid});
                    if (updated) {
                        log.debug("updated user state in db");
                    } else {
                        values.put("uid", uid);
                        insert(values);
                        log.debug("inserted user state in db");
                    }
                }
            });
        }
    }

    /**
     * If {@code account} is non-null, marks the private sections of {@code account}'s service for refresh.
     * If {@code account} is null, turns any placeholder section for which an account is present into a regular one.
     *
     * @param account
     */
    void updateSectionsForAccount(Account account) {
        // With a null account, placeholders whose service now has an account become regular and
        // need refresh. With an account, that service's private sections need refresh. refreshAll
        // runs once, and only if some section was marked.
        boolean refresh = false;
        for (Section section : sections) {
            if (account == null) {
                if (section.details.isPlaceHolder) {
                    if (hasAccount(section.descriptor.service)) {
                        section.setPlaceHolder(false);
                        section.needsRefresh = true;
                        refresh = true;
                    }
                }
            } else if (section.descriptor._private && section.descriptor.service.equals(account.getService())) {
                section.needsRefresh = true;
                refresh = true;
            }
        }
        if (refresh) {
            manager.refreshAll(false);
        }
    }

    /**
     * Takes a sync from the server and creates / updates / deletes sections accordingly.
     */
    void syncUserState(UserState newState) {
        // The rules, in order: a null state is rejected, and a same revision only upgrades
        // placeholders. An unmodified reply with an older revision keeps local data and takes just
        // its revision number, and an empty section list is rejected. Otherwise the server state
        // replaces the local one and the section list is rebuilt to match it.
        if (newState.state == null) {
            UsageReporter.logEvent(EventAction.unwanted, "invalid_state_in_syncUserState_pre");
            return;
        }
        int revision = getRevision();
        if (newState.getRevision() == revision) {
            log.debug("sync not required: revision %d", revision);
            this.updateSectionsForAccount(null);
            return;
        }
        if (newState.state.unmodified) {
            // Example: local revision 12 and an unmodified reply at revision 10 keeps the local
            // data and sets its revision to 10. An unmodified reply with a newer revision is
            // adopted like a modified one.
            if (newState.getRevision() < revision) {
                log.debug("sync weirdness: got back unmodified, with different revision: old %d, new %d",
                        revision, newState.getRevision());
                UsageReporter.logEvent(EventAction.unwanted, "syncUserState_unmodified_but_different_revision");
                userState.state.revision = newState.state.revision;
                return;
            }
        }
        if (newState.state.data == null || newState.state.data.tocSections == null
                || newState.state.data.tocSections.isEmpty()) {
            UsageReporter.logEvent(EventAction.unwanted, "invalid_state_in_syncUserState_post");
            return;
        }
        userState = newState;
        // A zero syncNeeded, saved with the state, means nothing is left to upload, so the next
        // start queues no push.
        syncNeeded = 0;
        saveUserState();

        Set<String> serverSections = new HashSet<String>();
        for (TocSection section : newState.state.data.tocSections) {
            serverSections.add(section.remoteid);
        }
        log.debug("sync: server sections: %s", serverSections);

        if (serverSections.size() == 0) {
            log.warning("refusing to nuke all my sections on a user sync: %s", newState);
            return;
        }
        // Set for the whole rebuild, so the pushState calls made by removeSectionInternal and
        // insertSection apply their change without queueing an upload. The finally block clears it
        // even if a step throws.
        syncing = true;
        final FlipboardManager fm = FlipboardManager.instance;

        try {
            // first remove all sections that aren't in the server list
            for (int i = sections.size() - 1; i >= 0; i--) {
                Section section = sections.get(i);
                if (section.descriptor.isLibrarySection || serverSections.contains(section.descriptor.remoteid)) {
                    log.debug("keep section %s", section);
                    continue;
                }
                // No reorder and no usage report, because this removal comes from the server.
                removeSectionInternal(section, false, false, null);
            }

            // now add all missing ones
            boolean sectionListChange = false;
            boolean resort = false;
            // Numbering starts at 1 because cover stories holds position 0.
            int position = 1;
            for (TocSection tocSection : newState.state.data.tocSections) {
                Section sectionFromServer = new Section(tocSection);
                // insertSection returns the existing section when one matches, so identity with
                // the new object tells whether the server section is new. New sections are
                // appended first and then given the server's order below.
                Section section = insertSection(sectionFromServer, -1, false, false, false, null);
                boolean newSection = section == sectionFromServer;
                sectionListChange |= newSection;
                if (section.position != position) {
                    section.position = position;
                    // Only sections whose position changed are rewritten in the database.
                    persistSection(section);
                    resort = true;
                }
                // A new section for a service id without an account becomes a placeholder. An
                // existing placeholder whose account now exists becomes regular and needs refresh.
                // Any other new section needs refresh.
                if (newSection && fm.isServiceId(section.descriptor.remoteid) && !hasAccount(section.descriptor.remoteid)) {
                    section.setPlaceHolder(true);
                } else if (!newSection && section.details.isPlaceHolder && hasAccount(section.descriptor.remoteid)) {
                    section.setPlaceHolder(false);
                    section.needsRefresh = true;
                    sectionListChange = true;
                } else if (newSection) {
                    section.needsRefresh = true;
                }
                position++;
            }

            // A position change needs a resort before listeners are told; additions or placeholder
            // changes alone only notify.
            if (resort) {
                sortSections();
                userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, this);
            } else if (sectionListChange) {
                userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }

            // Refreshes run only when sections were added or turned from placeholders into regular
            // ones.
            if (sectionListChange) {
                fm.refreshAll(false);
                FlipboardManager.instance.refreshSections(sections);
            }

            fm.onUserStateChanged(this);
        } finally {
            syncing = false;
        }
    }

    /**
     * Reads this uid's section rows into sections and librarySections and drops rows that no
     * longer belong. It makes sure cover stories exists and leads the list, then deletes the
     * dropped rows and queues a sync. It relies on lastRefresh having been read already.
     */
    private void loadSections() {
        final List<Section> deleteList = new ArrayList<Section>();

        FlipboardManager fm = FlipboardManager.instance;
        // 600,000 ms is ten minutes. Example: a last refresh 15 minutes ago, or none at all
        // (lastRefresh 0), marks every loaded section for refresh.
        final boolean lastRefreshTooOld = (System.currentTimeMillis() - lastRefresh >= 600000L);

        fm.runDbTransaction("sections", true, new DatabaseTask() {
            @Override
            public void execute() {
                String query = "SELECT descriptor,sectionId,title,service,image,tocItem,id,pos,remoteId,private,unreadRemoteId,metaData FROM sections WHERE uid = ?";
                query(query, uid);
                while (cursor.moveToNext()) {
                    final Section section = new Section(this);
                    // Only the first cover stories row is used; later ones are skipped without
                    // being deleted and get no observer.
                    if (section.isCoverStories()) {
                        if (coverStories == null) {
                            coverStories = section;
                        } else {
                            continue;
                        }
                    } else {
                        // A private section whose service has no account is dropped and its row
                        // deleted below. Placeholders are kept, because they are waiting for an
                        // account.
                        boolean removable = !section.details.isPlaceHolder && section.descriptor._private
                                && !hasAccount(section.descriptor.service);
                        if (removable) {
                            deleteList.add(section);
                            continue;
                        }
                    }

                    if (section.descriptor.isLibrarySection) {
                        // 604,800,000 ms is seven days. A library section untouched for longer has
                        // its row deleted instead of being loaded.
                        if (System.currentTimeMillis() - section.descriptor.lastUpdated < 604800000L) {
                            librarySections.add(section);
                        } else {
                            log.info("too long since this library section was used (%d ms), deleting", section.descriptor.lastUpdated);
                            FlipboardManager.instance.runDbTransaction("sections", true, new DatabaseTask() {
                                @Override
                                public void execute() {
                                    delete("id = ?", new String[]{String.valueOf(section.id)});
                                }
                            });
                        }
                    } else {
                        sections.add(section);
                    }

                    section.needsRefresh = lastRefreshTooOld;
                    section.addObserver(sectionListener);
                }
                log.info("number of library sections: %d", librarySections.size());
            }

        });
        log.info("Loaded %d sections from database: coverStories = %s", sections.size(), coverStories);

        // With no stored cover stories, a new one is created and marked for refresh, and
        // CoverStoriesLoader runs in the background with this user.
        if (coverStories == null) {
            coverStories = new Section("auth/flipboard/coverstories", "Cover Stories", "", "", false);
            FlipboardManager.instance.runInBackground("User:loadSections", new CoverStoriesLoader(this));
            coverStories.needsRefresh = true;
        }

        // After sorting, cover stories is moved to the front if it is not at position 0, and all
        // positions are renumbered from 0. Example: a(1), b(2), cover(3) becomes cover(0), a(1),
        // b(2).
        sortSections();
        if (coverStories.position != 0) {
            sections.remove(coverStories);
            sections.add(0, coverStories);
            // fix positions
            int position = 0;
            for (Section section : sections) {
                section.position = position++;
            }
        }

        // The rows of dropped private sections are deleted and pushState(null) queues a sync. That
        // call does nothing while one or fewer sections are loaded.
        if (deleteList.size() > 0) {
            fm.runDbTask("sections", new DatabaseTask() {
                @Override
                public void execute() {
                    for (Section section : deleteList) {
                        delete("id = ?", new String[]{String.valueOf(section.id)});
                    }
                }
            });

            pushState(null);
        }
        // Listeners are told once, with this user as the argument, even when nothing was loaded.
        userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
        notifyObservers(Message.SECTIONS_CHANGED, this);
    }

    /**
     * Sorts by position into a new copy-on-write list and swaps it in. Arrays.sort on objects is
     * stable, so sections with equal positions keep their current order. A list of one or none is
     * left as is.
     */
    final void sortSections() {
        if (sections.size() > 1) {
            Section[] array = new Section[sections.size()];
            sections.toArray(array);
            Arrays.sort(array, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    Section s1 = (Section) first;
                    Section s2 = (Section) second;
                    return s1.position - s2.position;
                }
            });
            sections = new CopyOnWriteArrayList<Section>(array);
        }
    }

    public void addTempSection(Section section) {
        tempSections.add(section);
    }

    public void clearTempSections() {
        tempSections.clear();
    }

    /**
     * Puts section at the index of the first matching section, keeping its place. insertSection
     * treats position 0 as append, so a match at index 0 (cover stories) goes to the end. With no
     * match, the section is also appended.
     */
    public Section replaceSection(Section section, String navigatingFrom) {
        Section oldSection = null;
        int position = 0;
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                oldSection = s;
                break;
            }
            position++;
        }
        if (oldSection != null) {
            removeSectionInternal(oldSection, false, true, navigatingFrom);
        }
        return insertSection(section, position, true, true, true, navigatingFrom);
    }

    /**
     * Adds a section, or returns the matching section if one is already present.
     *
     * @param section the newly created section
     * @return the added section, or the section that was already present
     */
    public Section addSection(Section section, boolean reportAdd, boolean notifyUI, String navigatingFrom) {
        // Appends with reordering on. If a matching section is already followed, that one is
        // returned and nothing is written.
        return insertSection(section, -1, true, reportAdd, notifyUI, navigatingFrom);
    }

    /**
     * Follows on an I/O thread. The returned section is discarded, so callers learn the outcome
     * only through events.
     */
    public void addSectionAsync(final Section section, final String navigatingFrom) {
        rx.Observable.just(section)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .doOnNext(new rx.functions.Action1() {
                    @Override
                    public void call(Object o) {
                        followSection((Section) o, true, true, navigatingFrom);
                    }
                }).subscribe();
    }

    public Section followSection(final Section section, boolean reportAdd, boolean notifyUI, final String navigatingFrom) {
        // For an author section, the following flag is set and announced before the server
        // answers. A failed or unsuccessful follow restores the earlier flag and announces again.
        // The section is added locally in every case, and an author with no user id is only
        // flagged.
        if (section != null && section.isAuthorSection()) {
            final boolean oldIsFollowingAuthor = section.descriptor.isFollowingAuthor;
            if (section.descriptor.userid != null) {
                List<String> ids = Collections.singletonList(section.descriptor.userid);
                FlapService.getFlapNetwork().follow(ids, section.descriptor.service, null)
                        .subscribeOn(rx.schedulers.Schedulers.io())
                        .doOnNext(new rx.functions.Action1() {
                            @Override
                            public void call(Object o) {
                                FlapObjectResult response = (FlapObjectResult) o;
                                // An unsuccessful reply is thrown so that it reaches onError,
                                // which rolls the flag back.
                                if (!response.success) {
                                    throw new RuntimeException("Server says unsuccessful");
                                }
                            }
                        }).subscribe(new ResponseSubscriber<FlapObjectResult>() {
                    @Override
                    public void onCompleted() {
                        UsageEvent.create(UsageEvent.EventAction.follow, UsageEvent.EventCategory.social)
                                .set(CommonEventData.section_id, section.descriptor.remoteid)
                                .set(CommonEventData.partner_id, section.details.partnerId)
                                .set(CommonEventData.type, section.descriptor.feedType)
                                .set(CommonEventData.nav_from, navigatingFrom)
                                .submit();
                    }

                    @Override
                    public void onError(Throwable e) {
                        section.descriptor.isFollowingAuthor = oldIsFollowingAuthor;
                        userBus.onEvent(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
                        notifyObservers(Message.FOLLOWING_CHANGED, section);
                    }
                });
            }
            section.descriptor.isFollowingAuthor = true;
            userBus.onEvent(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }

        return addSection(section, reportAdd, notifyUI, navigatingFrom);
    }

    /**
     * Adds a section, or returns the matching section if one is already present.
     *
     * @param section           the newly created section
     * @param requestedPosition
     * @param reorder
     * @param reportAdd
     * @param notifyUI
     * @param navigatingFrom
     * @return the added section, or the section that was already present
     */
    private Section insertSection(Section section, final int requestedPosition, boolean reorder, final boolean reportAdd,
                                  final boolean notifyUI, final String navigatingFrom) {
        // Steps: return any match already present; add the section through pushState under lock;
        // insert the database row and keep its id. Then register with the cache and listener,
        // announce, optionally renumber, store any items, and start a refresh when the UI is
        // notified.
        log.info("requesting addSection for section %s, for index %d",
                section.describe(), requestedPosition);
        for (Section s : sections) {
            if (s.isSameSection(section)) {
                return s;
            }
        }

        final Section sectionRef = section;
        pushState(new UserStateChange() {
            @Override
            public boolean apply() {
                // Cover stories always goes to 0. A requestedPosition above 0 is honoured, and 0
                // or -1 means append at the end. Library sections go to librarySections but still
                // record the computed position.
                int position = sectionRef == coverStories ? 0
                        : (requestedPosition > 0 ? requestedPosition : sections.size());
                if (sectionRef.descriptor.isLibrarySection) {
                    librarySections.add(sectionRef);
                } else {
                    sections.add(position, sectionRef);
                }
                sectionRef.position = position;

                return true;
            }
        });

        // Checked up front; items already on the section are stored only after the row insert has
        // been issued.
        final boolean hasItems = (section.items != null && section.items.size() > 0);
        manager.runDbTransaction("sections", true, new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                values.put("uid", uid);
                values.put("pos", sectionRef.position);
                values.put("descriptor", JsonUtils.toBytes(sectionRef.descriptor));
                values.put("metaData", JsonUtils.toBytes(sectionRef.getMetaData()));
                // insert returns the row id, which persistSection, saveSectionOrder and deletion
                // use later. The usage event is sent only after a successful insert.
                sectionRef.id = insert(values);
                if (sectionRef.id >= 0) {
                    if (reportAdd) {
                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.subscribe, UsageEvent.EventCategory.section)
                                .set(CommonEventData.section_id, sectionRef.descriptor.remoteid)
                                .set(CommonEventData.nav_from, navigatingFrom)
                                .set(CommonEventData.type, sectionRef.descriptor.feedType);

                        if (sectionRef.adId > 0) {
                            event.set(CommonEventData.ad_id, sectionRef.adId);
                        }
                        event.set(CommonEventData.ad_type, sectionRef.adType);
                        event.set(CommonEventData.referring_section_id, sectionRef.referringSectionId);
                        event.submit();
                    }
                    log.debug("just inserted section %s gets ID: %d: %s",
                            sectionRef.descriptor.remoteid, sectionRef.id,
                            sectionRef.getMetaData());
                }
            }
        });
        SectionCache.add(section);
        section.addObserver(sectionListener);
        userBus.onEvent(new UserEvent(Message.SECTION_ADDED, this, section, null));
        notifyObservers(Message.SECTION_ADDED, section);
        // With reorder, saveSectionOrder renumbers positions and notifies. Without it,
        // SECTIONS_CHANGED goes out only if notifyUI is set.
        if (reorder) {
            saveSectionOrder(sections, notifyUI);
        } else if (notifyUI) {
            userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
            notifyObservers(Message.SECTIONS_CHANGED, null);
        }

        if (hasItems) {
            section.storeItems(false);
        }

        // only include section in the refresh if the newly added section is not already refreshing
        if (notifyUI && !section.refreshing.get() && !section.isCoverStories() && isSignedIn()) {
            // Refreshes only when the UI is notified, the section is not already refreshing, it is
            // not cover stories, and the user is signed in.
            FlipboardManager.instance.refreshSections(Collections.singletonList(section));
        }

        return section;
    }


    /**
     * Adds the preselected sections to choose from (after skipping {@code skip} of them) and the default sections.
     *
     * @param launchInfo
     * @param skip
     * @param navigatingFrom
     */
    public void addFirstRunSections(ConfigFirstLaunch launchInfo, int skip, String navigatingFrom) {
        // Preselected choices are added after skipping the first skip of them. Once two choices
        // have been visited, service placeholders from the default list are inserted, and the
        // other defaults are added at the end. Example: skip 1 and choices A*, B, C*: A is
        // skipped, B is not preselected, the service placeholders follow, then C, then the
        // non-service defaults.
        List<FirstRunSection> sectionsToAdd;
        // The topic-picker default list is used only when it exists and category launch is off.
        if (FlipboardApplication.instance.categoryFirstLaunch || launchInfo.TopicPickerDefaultSections == null) {
            sectionsToAdd = launchInfo.DefaultSections;
        } else {
            sectionsToAdd = launchInfo.TopicPickerDefaultSections;
        }
        int i = 0;

        for (FirstRunSection section : launchInfo.SectionsToChooseFrom) {
            if (section.preselected) {
                if (skip > 0) {
                    skip--;
                } else {
                    Section sectionFromManager = new Section(section, section.title);
                    addSection(sectionFromManager, true, true, navigatingFrom);
                    sectionFromManager.needsRefresh = true;
                }
            }
            i++;
            // Placeholders are added exactly once, and never when there are fewer than two
            // choices.
            if (i == 2) {
                for (FirstRunSection s : sectionsToAdd) {
                    boolean alreadyHaveService = FlipboardManager.instance.isServiceId(s.remoteid);
                    if (alreadyHaveService) {
                        Section sectionFromManager = new Section(s.remoteid, s.title, s.remoteid, null, false);
                        sectionFromManager.setPlaceHolder(true);
                        addSection(sectionFromManager, true, true, navigatingFrom);
                    }
                }
            }
        }

        for (FirstRunSection section : sectionsToAdd) {
            boolean alreadyHaveService = FlipboardManager.instance.isServiceId(section.remoteid);
            if (!alreadyHaveService) {
                Section sectionFromManager = new Section(section, section.title);
                addSection(sectionFromManager, true, true, navigatingFrom);
                sectionFromManager.needsRefresh = true;
            }
        }
    }

    /**
     * Rewrites a section's row by id with its descriptor, toc item, position and metadata, and
     * clears the columns the descriptor blob covers. It runs as a database task, not a
     * transaction.
     */
    public void persistSection(final Section sectionRef) {
        final long start = System.currentTimeMillis();
        manager.runDbTask("sections", new DatabaseTask() {
            @Override
            public void execute() {
                ContentValues values = new ContentValues();
                byte[] bytes = JsonUtils.toBytes(sectionRef.descriptor);
                values.put("descriptor", bytes);
                values.put("tocItem", sectionRef.tocItem == null ? null : JsonUtils.toBytes(sectionRef.tocItem));
                values.put("pos", sectionRef.position);
                values.put("metaData", JsonUtils.toBytes(sectionRef.getMetaData()));
                // The modified flag is cleared right after serializing, whether or not the update
                // then matches a row.
                sectionRef.getMetaData().modified = false;
                values.put("items", (byte[]) null);
                values.put("sectionId", (byte[]) null);
                values.put("title", (byte[]) null);
                values.put("service", (byte[]) null);
                values.put("image", (byte[]) null);
                values.put("remoteId", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                values.put("private", (byte[]) null);
                values.put("unreadRemoteId", (byte[]) null);
                boolean updated = update(values, "id = ?", new String[]{String.valueOf(sectionRef.id)});
                if (updated) {
                    log.debug("Saved section %s, %s items: %,d ms",
                            sectionRef.describe(),
                            sectionRef.items == null ? "no" : sectionRef.items.size(),
                            System.currentTimeMillis() - start);
                }
            }
        });
    }

    /**
     * Changes order of sections in gui. Schedules a sync of new order, if there's a change.
     * @param fromIndex current index
     * @param toIndex   new index
     * @param isTop     if true, both indexes are shifted by one.
     * @return true if a move was scheduled
     */
    public boolean moveSection(int fromIndex, int toIndex, boolean isTop) {
        // isTop shifts both indices by one to step over cover stories; a negative index is not
        // shifted. Example: isTop with 0 to 2 moves index 1 to index 3. Index 0 is refused. The
        // move itself runs later in the background, so true only means it was scheduled.
        if (isTop) {
            if (fromIndex >= 0) {
                fromIndex++;
            }
            if (toIndex >= 0) {
                toIndex++;
            }
        }

        if (fromIndex == 0 || toIndex == 0) {
            // don't support top item yet.
            return false;
        }

        final int fi = fromIndex;
        final int ti = toIndex;
        manager.runInBackground("User:MoveSection", new Runnable() {
            @Override
            public void run() {
                pushState(new UserStateChange() {
                    @Override
                    public boolean apply() {
                        // fi must name an existing section, and ti may equal the size. Example:
                        // with 5 sections, moving 1 to 5 leaves 4 after removal, so the section is
                        // added at index 4, the end.
                        if (fi < sections.size() && ti <= sections.size()) {
                            final Section removed = sections.remove(fi);
                            // The list is one shorter now, so a move to the end goes to its end.
                            sections.add(Math.min(ti, sections.size()), removed);
                            // This nests a pushState call inside the outer one. Java monitors are
                            // reentrant, so taking lock a second time does not deadlock.
                            saveSectionOrder(sections, true);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        });

        return true;
    }

    /**
     * Updates section positions from the order of sectionList and saves changed positions to the db.
     *
     * @param sectionList - list of sections in the new order
     * @param notifyUI     if true, always notifies sections updated to UI. Else, notify UI only if any section changed position
     */
    public void saveSectionOrder(final List<Section> sectionList, final boolean notifyUI) {
        // Renumbers positions in list order, from 0 if the first is cover stories and from 1
        // otherwise, and sorts if any changed. Example: cover(0), a(2), b(1) gives a 1 and b 2, so
        // two sections moved. An empty list does nothing, not even notify.
        if (sectionList.size() != 0) {
            final List<Section> movedSections = new ArrayList<Section>();
            // pushState always applies a non-null change, even when it queues no upload, so
            // movedSections is filled either way.
            pushState(new UserStateChange() {
                @Override
                public boolean apply() {
                    boolean changed = false;
                    int pos = sectionList.get(0).isCoverStories() ? 0 : 1;
                    for (Section section : sectionList) {
                        if (section.position != pos) {
                            section.position = pos;
                            movedSections.add(section);
                            changed = true;
                        }
                        pos++;
                    }

                    if (changed) {
                        sortSections();
                    }
                    return changed;
                }
            });

            int movedSectionsCount = movedSections.size();
            if (movedSectionsCount > 0) {
                userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
                log.debug("Syncing state: %d moved", movedSectionsCount);
                // Moved positions reach the database one second later, in one transaction keyed by
                // row id.
                manager.postDelayed(1000, new Runnable() {
                    @Override
                    public void run() {
                        manager.runDbTransaction("sections", true, new DatabaseTask() {
                            @Override
                            public void execute() {
                                final String[] where = new String[1];

                                for (Section section : movedSections) {
                                    where[0] = String.valueOf(section.id);
                                    ContentValues values = new ContentValues();
                                    values.put("pos", section.position);
                                    boolean success = update(values, "id = ?", where);
                                    if (success) {
                                        log.debug("set db section pos: %s: %d ", section.describe(), section.position);
                                    }
                                }
                            }
                        });
                    }
                });
            } else if (notifyUI) {
                userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, this, null, null));
                notifyObservers(Message.SECTIONS_CHANGED, null);
            }
        }
    }

    /**
     * Removes the section locally first. For an author section, the unfollow is sent while the
     * flag is cleared and announced at once; a failed or unsuccessful call restores the flag and
     * announces again. Returns whether the local removal happened.
     */
    public boolean unfollowSection(final Section section, String navigatingFrom) {
        boolean sectionRemoved = removeSectionInternal(section, true, true, navigatingFrom);
        if (section.isAuthorSection()) {
            final boolean oldIsFollowingAuthor = section.isFollowing();

            List<String> ids = Collections.singletonList(section.descriptor.userid);
            FlapService.getFlapNetwork().unfollow(ids, "flipboard", null)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .doOnNext(new rx.functions.Action1() {
                        @Override
                        public void call(Object o) {
                            FlapObjectResult response = (FlapObjectResult) o;
                            if (!response.success) {
                                throw new RuntimeException("Server says unsuccessful");
                            }
                        }
                    }).subscribe(new ResponseSubscriber<FlapObjectResult>() {
                @Override
                public void onError(Throwable e) {
                    section.descriptor.isFollowingAuthor = oldIsFollowingAuthor;
                    userBus.onEvent(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
                    notifyObservers(Message.FOLLOWING_CHANGED, section);
                }
            });
            section.descriptor.isFollowingAuthor = false;
            userBus.onEvent(new UserEvent(Message.FOLLOWING_CHANGED, User.this, section, null));
            notifyObservers(Message.FOLLOWING_CHANGED, section);
        }
        return sectionRemoved;
    }

    public boolean removeSection(Section section) {
        return removeSectionInternal(section, true, true, null);
    }

    /**
     * Updates a magazine that already exists in the user's list
     *
     * @param updatedMagazine Updated magazine object
     */
    public void updateMagazine(Magazine updatedMagazine) {
        // Replaces the first magazine with the same target in place, at its index. With no match
        // the list is unchanged, but the change event is still sent.
        for (int i = 0; i < magazines.size(); i++) {
            if (magazines.get(i).magazineTarget.equals(updatedMagazine.magazineTarget)) {
                magazines.remove(i);
                magazines.add(i, updatedMagazine);
                break;
            }
        }
        userBus.onEvent(new UserEvent(Message.MAGAZINES_CHANGED, this, null, null));
        notifyObservers(Message.MAGAZINES_CHANGED, null);
    }

    /**
     * Replaces the user's magazines if {@code magazines} is non-null.
     *
     * @param magazines
     */
    public void setMagazines(List<Magazine> magazines) {
        // A null list keeps the current magazines; no event is sent.
        if (magazines != null) {
            this.magazines = magazines;
        }
    }

    /**
     * Adds a magazine to the user's magazine list
     *
     * @param magazine Magazine object
     */
    public void addMagazine(Magazine magazine) {
        // New magazines go to the front. Before the list is loaded, the call does nothing.
        if (magazines != null) {
            magazines.add(0, magazine);
            userBus.onEvent(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
            notifyObservers(Message.MAGAZINES_CHANGED, null);
        }
    }

    public void fetchMagazines() {
        log.info("trying to fetch magazines, already fetching %s", magazineFetchCount);
        // compareAndSet(0, 2) allows only one pair of requests at a time. Example: owned succeeds
        // (2 to 1) and contributor fails (1 to 0), so no event is sent, because only a success
        // that reaches 0 announces. Both requests use the uid of the manager's current user.
        if (isSignedIn() && magazineFetchCount.compareAndSet(0, 2)) {
            FlapService.getFlapNetwork().getUserMagazines(FlipboardManager.instance.user.uid)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new ResponseSubscriber() {
                        @Override
                        public void onNext(Object object) {
                            MagazineListResult result = (MagazineListResult) object;
                            magazines = result.magazines;
                            if (magazines == null) {
                                // A null owned list becomes a new mutable list, so addMagazine can
                                // still prepend; a null contributor list becomes an immutable
                                // empty one.
                                magazines = new ArrayList<>();
                            }
                            saveMagazines(magazines, false);
                            if (magazineFetchCount.decrementAndGet() == 0) {
                                userBus.onEvent(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                                notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            magazineFetchCount.decrementAndGet();
                            log.info("failure fetching magazines: %s", e);
                        }
                    });

            FlapService.getFlapNetwork().getContributorMagazines(FlipboardManager.instance.user.uid)
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new ResponseSubscriber() {
                        @Override
                        public void onNext(Object object) {
                            MagazineListResult result = (MagazineListResult) object;
                            contributorMagazines = result.magazines;
                            if (contributorMagazines == null) {
                                contributorMagazines = Collections.emptyList();
                            }
                            saveMagazines(contributorMagazines, true);
                            if (magazineFetchCount.decrementAndGet() == 0) {
                                userBus.onEvent(new UserEvent(Message.MAGAZINES_CHANGED, User.this, null, null));
                                // The event carries the owned list even when it comes from the
                                // contributor request.
                                notifyObservers(Message.MAGAZINES_CHANGED, magazines);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            magazineFetchCount.decrementAndGet();
                            log.info("failure fetching contributor magazines: %s", e);
                        }
                    });
        }
    }

    /**
     * Replaces all rows for this uid and contributor flag: it deletes them, then inserts in list
     * order, so the constructor's ORDER BY id reads them back in the same order. It runs as a
     * database task, not a transaction.
     */
    public void saveMagazines(final List<Magazine> magazines, final boolean contributor) {
        FlipboardManager.instance.runDbTask("magazines", new DatabaseTask() {
            @Override
            protected void execute() {
                if (tableExists("magazines")) {
                    final String where = "uid = ? AND contributor = ?";
                    final String contributorString = contributor ? "1" : "0";
                    final String[] args = {uid, contributorString};
                    delete(where, args);
                    for (int i = 0; i < magazines.size(); i++) {
                        Magazine magazine = magazines.get(i);
                        ContentValues values = new ContentValues();
                        values.put("uid", uid);
                        values.put("contributor", contributor);
                        values.put("descriptor", JsonUtils.toBytes(magazine));
                        insert(values);
                    }
                } else {
                    log.severe("Unable to save magazines because table doesn't exist");
                }
            }
        });
    }

    /**
     * Cover stories is never removed, and that call returns false. The list change runs through
     * pushState, whose result decides whether the row delete, cache removal, renumbering and
     * events follow. With reorder, saveSectionOrder renumbers and notifies; otherwise one
     * SECTIONS_CHANGED is sent.
     */
    public boolean removeSectionInternal(final Section section, boolean reorder, boolean reportRemove, final String navigatingFrom) {
        boolean removed = false;
        if (section != coverStories) {
            final boolean reportRemoveRef = reportRemove;
            final String navigatingFromRef = navigatingFrom;
            removed = pushState(new UserStateChange() {
                @Override
                public boolean apply() {
                    boolean removed = false;
                    // Found with indexOf on the list, not by remote id. A section not in the list
                    // is logged and reported as unchanged.
                    int i = sections.indexOf(section);
                    if (i >= 0) {
                        sections.remove(i);
                        section.removeObserver(sectionListener);
                        removed = true;
                        log.info("removed section: %s", section);

                        if (reportRemoveRef) {
                            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.unsubscribe, UsageEvent.EventCategory.section)
                                    .set(CommonEventData.section_id, section.descriptor.remoteid)
                                    .set(CommonEventData.partner_id, section.details.partnerId)
                                    .set(CommonEventData.nav_from, navigatingFromRef)
                                    .set(CommonEventData.type, section.descriptor.feedType);

                            if (section.adId > 0) {
                                event.set(CommonEventData.ad_id, section.adId);
                            }
                            event.set(CommonEventData.ad_type, section.adType);
                            event.set(CommonEventData.referring_section_id, section.referringSectionId);
                            event.submit();
                        }

                    } else {
                        log.error("failed to find section for deleting: %s", section.descriptor.remoteid);
                    }
                    return removed;
                }
            });
            if (removed) {
                manager.runDbTransaction("sections", true, new DatabaseTask() {
                    @Override
                    public void execute() {
                        delete("id = ?", new String[]{String.valueOf(section.id)});
                    }
                });

                SectionCache.remove(section);

                if (reorder) {
                    saveSectionOrder(sections, true);
                } else {
                    userBus.onEvent(new UserEvent(Message.SECTIONS_CHANGED, User.this, null, null));
                    notifyObservers(Message.SECTIONS_CHANGED, null);
                }
                // Records that the user has removed a section at least once; hasUserRemovedSection
                // reads this back.
                FlipboardManager.instance.prefs.edit().putBoolean("user_has_removed_section", true).apply();
                section.id = 0;
                userBus.onEvent(new UserEvent(Message.SECTION_REMOVED, User.this, section, null));
                notifyObservers(Message.SECTION_REMOVED, section);
            }
        }
        return removed;
    }

    /**
     * Builds a MutedAuthor from the item's author, scoped to the section's remote id (null without
     * a section). It announces MUTED_AUTHORS_CHANGED after muteAuthors returns.
     */
    public void muteAuthor(FeedItem item, Section section) {
        UsageEvents.createItemEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.mute, section, item, null).submit();
        MutedAuthor mutedAuthor = new MutedAuthor();

        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = ItemAuthorNames.getAuthorDisplayName(item);
        mutedAuthor.serviceName = item.service;
        String sectionRemoteId = null;
        if (section != null) {
            sectionRemoteId = section.descriptor.remoteid;
        }

        muteAuthors(Collections.singletonList(mutedAuthor), sectionRemoteId);
        userBus.onEvent(new UserEvent(Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * The change reports whether UserState.muteAuthors changed anything, so repeating a mute
     * queues no upload. Pending section runnables are cleared, and the UI is told on the main
     * thread, in either case.
     */
    public void muteAuthors(final List<MutedAuthor> list, final String sectionRemoteId) {
        final User user = this;
        pushState(new UserStateChange() {
            @Override
            public boolean apply() {
                boolean authorsChanged = false;
                if (user.userState != null) {
                    authorsChanged = user.userState.muteAuthors(list, sectionRemoteId);
                } else {
                    Log.main.error("Can't mute user, currentState is null");
                }
                return authorsChanged;
            }
        });

        clearSectionRunnables();

        FlipboardManager.instance.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                uiBus.onEvent(new ItemsMutedMessage());
            }
        });
    }

    /**
     * Unlike muteAuthors, this sends MUTED_AUTHORS_CHANGED itself and posts no ItemsMutedMessage.
     */
    public void unmuteAuthors(final List<MutedAuthor> mutedAuthors, final String sectionRemoteId) {
        Log.main.info("Usage, unmute authors: %s, sectionid: %s", mutedAuthors, sectionRemoteId);
        final User user = this;
        pushState(new UserStateChange() {
            @Override
            public boolean apply() {
                boolean authorsChanged = false;
                if (user.userState != null) {
                    authorsChanged = user.userState.unmuteAuthors(mutedAuthors, sectionRemoteId);
                } else {
                    Log.main.error("Can't unmute user, currentState is null");
                }
                return authorsChanged;
            }
        });
        clearSectionRunnables();
        userBus.onEvent(new UserEvent(Message.MUTED_AUTHORS_CHANGED, this, null, null));
        notifyObservers(Message.MUTED_AUTHORS_CHANGED, null);
    }

    /**
     * Checks in order: hidden status updates; the author of the item, its primary item and its
     * original; then the source domain, whose answer is final when a domain is set. Otherwise it
     * moves to refersTo and repeats. Example: item A with no domain refers to B, whose author is
     * muted, so the result is true. With no userState, only the status rule applies.
     */
    public boolean isItemMuted(FeedItem item, String sectionRemoteId) {
        while (true) {
            if (!showStatusUpdates && item.isStatus()) {
                return true;  // hide status updates
            } else if (userState != null) {
                if (isAuthorMuted(item, sectionRemoteId)) {
                    return true;
                }
                if (item.getPrimaryItem() != item) {
                    if (isAuthorMuted(item.getPrimaryItem(), sectionRemoteId)) {
                        return true;
                    }
                }
                if (item.getOriginal() != item) {
                    if (isAuthorMuted(item.getOriginal(), sectionRemoteId)) {
                        return true;
                    }
                }
                if (item.sourceDomain != null && userState.state != null && userState.state.data != null) {
                    return userState.state.data.mutedSourceDomains.contains(item.sourceDomain);
                }
                if (item.refersTo != null) {
                    item = item.refersTo;
                    continue;
                }
            }
            return false;
        }
    }

    /**
     * Gets the mute state for a particular author.  Allows sections to have different mute states for the same author.
     *
     * @param item            One of the item's from the author we're checking for.
     * @param sectionRemoteId The id of the section to check.
     * @return True if the author should be muted within the given section.
     */
    private boolean isAuthorMuted(FeedItem item, String sectionRemoteId) {
        // Every field of the probe is overwritten before use, so a pooled object's old values do
        // not matter; it goes back to the pool after the check. Callers must make sure userState
        // is non-null.
        MutedAuthor mutedAuthor = objectPool.obtain(MutedAuthor.class, MutedAuthor.class);
        if (mutedAuthor == null) {
            mutedAuthor = new MutedAuthor();
        }

        mutedAuthor.authorID = item.userid;
        mutedAuthor.authorUsername = item.authorUsername;
        mutedAuthor.authorDisplayName = item.authorDisplayName;
        mutedAuthor.serviceName = item.service;

        // A hidden source URL mutes the item just as a muted author does.
        boolean isMuted = userState.isAuthorMuted(mutedAuthor, sectionRemoteId) || (item.sourceURL != null && userState.isHiddenURL(item.sourceURL));

        objectPool.release(MutedAuthor.class, mutedAuthor);
        return isMuted;
    }

    public void hideItemUrl(final FeedItem item) {
        final String url = item.sourceURL;
        // Items without a source URL cannot be hidden. The hidden message is posted from inside
        // the change, under lock, and only when the URL is newly added.
        if (url != null) {
            pushState(new UserStateChange() {
                @Override
                public boolean apply() {
                    boolean hiddenURLsChanged = userState != null && userState.addHiddenURL(url);
                    if (hiddenURLsChanged) {
                        uiBus.onEvent(new ItemHiddenMessage(item, R.string.hidden_item_text_marked_inappropriate));
                    }
                    return hiddenURLsChanged;
                }
            });
        }
    }

    /**
     * Drops the pending runnable of each followed section after a mute change.
     */
    private void clearSectionRunnables() {
        for (Section section : sections) {
            section.setPendingRunnable(null);
        }
    }

    /**
     * Get the active service for the currently logged in user.
     *
     * @return The current active service, null if no services are logged in.
     */
    public ConfigService getLoggedInService() {
        // Returns the first service, in manager.configServices order, for which the user has an
        // account; null without a user state.
        if (userState != null) {
            for (ConfigService service : manager.configServices) {
                if (getAccount(service.id) != null) {
                    return service;
                }
            }
        }
        return null;
    }

    public String getLoggedInServiceId() {
        ConfigService service = getLoggedInService();
        return service == null ? null : service.id;
    }

    /**
     * Returns the email addresses stored in the user state for bug reporting.
     */
    public List<String> getAccountServiceNames() {
        return userState == null ? null : userState.state.data.emailAddressesForBugReporting;
    }

    /**
     * Return the subscription state of the current user for the subscription service
     * specified by service id.
     *
     * @param serviceId Must refer to a subscription service
     * @return null if the serviceId is not a subscription service, otherwise one of subscribed, needsUpgrade, needsSubscription
     */
    public String getSubscriptionState(String serviceId) {
        // Only server-provided subscription services give a result. No account or not subscribed
        // gives needsSubscription; subscribed and entitled gives subscribed; subscribed but not
        // entitled gives needsUpgrade. The service must exist in the config.
        String result = null;
        ConfigService service = FlipboardManager.instance.getConfigService(serviceId);
        if (service.fromServer && service.isSubscriptionService) {
            Account account = getAccount(service.id);
            if (account != null) {
                if (!account.isSubscribed()) {
                    result = "needsSubscription";
                } else if (account.isEntitled()) {
                    result = "subscribed";
                } else {
                    result = "needsUpgrade";
                }
            } else {
                result = "needsSubscription";
            }
        }

        return result;
    }

    /**
     * Returns the account status of a service (for instance, whether or not the account is subscribed to).
     *
     * @param serviceId The id of the service for which to retrieve account status.
     * @return The {@link Account account} status of a service
     */
    public String getAccountStatus(String serviceId) {
        // Entitlement is checked before subscription, so an entitled account reports entitled here
        // even where getSubscriptionState would say needsSubscription.
        String accountStatus;
        Account account = getAccount(serviceId);
        if (account != null) {
            if (account.isEntitled()) {
                accountStatus = "entitled";
            } else if (account.isSubscribed()) {
                accountStatus = "subscribed";
            } else {
                accountStatus = "authenticated";
            }
        } else {
            accountStatus = "unauthenticated";
        }
        return accountStatus;
    }

    public String getSubscriptionLevel(String serviceId) {
        Account account = getAccount(serviceId);
        // Null when the user has no account for the service.
        return account != null ? account.userService.subscriptionLevel : null;
    }

    /**
     * @return null if there is no user state
     */
    public FLObject getPushNotificationSettings() {
        return userState == null ? null : userState.getPushNotificationSettings();
    }

    public void setPushNotificationSettings(final FLObject pushNotificationSettings) {
        // Without a user state, the change reports false and nothing is queued.
        pushState(new UserStateChange() {
            @Override
            public boolean apply() {
                if (userState != null) {
                    userState.setPushNotificationSettings(pushNotificationSettings);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    public boolean isSignedIn() {
        // Unlike hasValidUid, this also treats a null uid as signed out.
        return uid != null && !uid.equals("0");
    }

    public void clearSectionItems() {
        // The same empty list instance is handed to every section.
        ArrayList<FeedItem> empty = new ArrayList<FeedItem>(0);
        for (Section section : sections) {
            section.setTocItem(null);
            section.setItems(empty);
            SectionCache.remove(section);
        }
    }

    public void loadFirstUnloadedSection() {
        // Fetches only the first section without a toc item; later ones wait for another call.
        for (Section section : sections) {
            if (section.tocItem == null) {
                section.fetch(true, null, null);
                break;
            }
        }
    }

    public static boolean isOfflineMode() {
        return !NetworkManager.instance.isConnected();
    }

    public void logSections() {
        Log.main.debug("%d sections", sections.size());
        for (Section section : sections) {
            Log.main.debug("%s", section);
        }
        Log.main.warning("------------");
    }

    @Override
    public String toString() {
        return Format.format("User[uid=%s: %d sections, %d accounts]",
                uid, sections.size(), accounts.size());
    }

    public String describeState() {
        return Format.format("User[uid=%s: %d sections, %d accounts]\n\naccounts=%s\n",
                uid, sections.size(), accounts.size(), accounts);
    }

    public String getAccountServiceNamesString() {
        String serviceNames = "";
        // Service names joined with ", " in map iteration order; an empty string when there are no
        // accounts.
        if (accounts != null && !accounts.isEmpty()) {
            StringBuilder serviceNamesString = new StringBuilder();
            for (Iterator<Account> iterator = accounts.values().iterator(); iterator.hasNext(); ) {
                Account account = iterator.next();
                serviceNamesString.append(account.getService());
                if (iterator.hasNext()) {
                    serviceNamesString.append(", ");
                }
            }
            serviceNames = serviceNamesString.toString();
        }
        return serviceNames;
    }

    public static boolean hasUserRemovedSection() {
        SharedPreferences preferences = FlipboardManager.instance.prefs;
        return preferences.getBoolean("user_has_removed_section", false);
    }

    public Magazine getMagazineByRemoteId(String remoteId) {
        // Owned magazines are searched before contributor ones, and a null remoteId matches
        // nothing.
        List<Magazine> allMagazines = getAllMagazines();
        for (Magazine magazine : allMagazines) {
            if (magazine.remoteid.equals(remoteId)) {
                return magazine;
            }
        }
        return null;
    }

    /**
     * Returns all owned and contributed magazines
     *
     * @return List<Magazine> containing all owned and contributed magazines
     */
    public List<Magazine> getAllMagazines() {
        List<Magazine> result = new ArrayList<>();

        if (magazines != null) {
            result.addAll(magazines);
        }
        if (contributorMagazines != null) {
            result.addAll(contributorMagazines);
        }
        return result;
    }

    /**
     * Returns the user's magazines.  If the user's magazines aren't loaded, triggers a fetch.
     *
     * @return the user's magazines
     * @see #getAllMagazines()
     */
    public List<Magazine> getMagazines() {
        // If not loaded and signed in, it starts a fetch and returns an immutable empty list. If
        // not loaded and not signed in, it returns null.
        if (magazines == null && isSignedIn()) {
            fetchMagazines();
            return Collections.emptyList();
        } else {
            return magazines;
        }
    }

    public boolean isLinkSubscribed(FeedSectionLink remoteItem) {
        // Looked up with the same auth/ fallback as getSection, and the section found must also
        // report isFollowing.
        Section section = getSection(remoteItem.remoteid);
        return section != null && section.isFollowing();
    }

    public boolean hasCompletedFirstLaunch() {
        return !manager.isFirstLaunch();
    }

    /**
     * A user who has not signed in is shown the terms of service.
     */
    public boolean shouldShowTos() {
        return !isSignedIn();
    }

    /**
     * The service of the user's read-later account, or null when there is none.
     */
    public ConfigService getReadLaterService() {
        // Returns the service of the first account flagged read-later, in map iteration order.
        for (Account account : accounts.values()) {
            if (account.metaData.readLater) {
                return manager.getConfigService(account.getService());
            }
        }
        return null;
    }

    /**
     * Follows the chosen first-run sections, notifying the UI once after the last; emits the
     * sections followed.
     */
    public rx.Observable<List<Section>> followSections(List<FirstRunSection> firstRunSections) {
        // Only the last add passes notifyUI true, so only that call starts an immediate refresh
        // and forces a SECTIONS_CHANGED. Sections already followed are returned as the existing
        // objects. The adds all happen during this call, and the observable just emits the
        // finished list.
        List<Section> followed = new ArrayList<>(firstRunSections.size());
        for (int i = 0; i < firstRunSections.size(); i++) {
            FirstRunSection firstRunSection = firstRunSections.get(i);
            boolean last = i == firstRunSections.size() - 1;
            followed.add(addSection(new Section(firstRunSection, firstRunSection.title), true, last, "topic_picker"));
        }
        return rx.Observable.just(followed);
    }

    /**
     * Marks the start of a cover stories refresh, which holds back the next one for a while.
     */
    public void onCoverStoriesRefreshStarted() {
        // Takes the time from the system clock as the refresh starts, not when it ends.
        lastCoverStoriesRefresh = System.currentTimeMillis();
    }

}

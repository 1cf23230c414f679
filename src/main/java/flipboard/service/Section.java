package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.SystemClock;

import flipboard.activities.SectionActivity;
import flipboard.io.SectionCache;
import flipboard.json.JsonUtils;
import flipboard.model.Commentary;
import flipboard.model.ConfigSection;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.FLObject;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.model.FirstRunSection;
import flipboard.model.Invite;
import flipboard.model.SectionListItem;
import flipboard.model.SidebarGroup;
import flipboard.model.TocSection;
import flipboard.toolbox.ObserverList;
import flipboard.util.Callback2;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * One feed the user can open: its identity ({@link #descriptor}, the TocSection kept in the user
 * state), the items fetched from the server page by page, its cover and sidebar data and the
 * server's metadata for it. Observers get a {@link Message} when a fetch ends (END_UPDATE carries an
 * FLObject whose "refresh" tells a first page from a later one) and when covers, sidebar groups or
 * contributors change. Fetched items are kept through SectionCache, so a section opened again
 * shows its items before the next fetch.
 */
public class Section extends ObserverList<Section, Section.Message, Object> {
    public static final Log log = Log.getLog("section");
    public static final String COVER_STORIES_ID = "auth/flipboard/coverstories";

    /**
     * The messages a section sends its observers. The end messages close a fetch.
     */
    public enum Message {
        /**
         * The one message that opens a fetch. It is sent before the request goes out.
         */
        IN_PROGRESS(false),
        END_UPDATE(true),
        EXCEPTION(true),
        RELOGIN(true),
        NEW_COVER_ITEM(false),
        NEW_SIDEBAR_DATA(false),
        ACCEPT_INVITE(false),
        CONTRIBUTORS_CHANGED(false);

        /**
         * True for END_UPDATE, EXCEPTION and RELOGIN: exactly one of them ends each fetch that
         * sent IN_PROGRESS.
         */
        public final boolean isEndMessage;

        Message(boolean isEndMessage) {
            this.isEndMessage = isEndMessage;
        }
    }

    /**
     * The locally kept metadata of a section, stored in its database row.
     */
    public static class Meta {
        public boolean isPlaceHolder;
        public String partnerId;
        public String itemDensityOverride;
        /**
         * Set by setPlaceHolder whenever the stored metadata changes.
         */
        public boolean modified;
    }

    /**
     * The server's metadata for a section, from the fetch reply.
     */
    public static class SectionMeta {
        public FeedSectionLink profileSectionLink;
        public String ecommerceCheckoutURL;
        public String partnerId;
        public boolean privateProfile;
        public Invite invite;
    }

    /**
     * The server's reply to a section fetch: one page of items, the key of the next page (none at
     * the end of the feed) and, on the first page, the section as the server names it (title,
     * service, image, feed type, owner) with its cover, sidebar and metadata.
     */
    public static class FeedReply {
        public boolean success;
        public String errormessage;
        public String action;
        public String service;
        public String title;
        public String imageURL;
        public String feedType;
        public String userid;
        public List<FeedItem> items;
        public String pageKey;
        public FeedItem coverItem;
        public FeedItem secondaryCoverItem;
        public FeedItem giftCover;
        public List<SidebarGroup> sidebarGroups;
        public List<Commentary> contributors;
        public FLObject metadata;
    }

    public TocSection descriptor;
    public Meta details = new Meta();
    public SectionMeta sectionMeta = new SectionMeta();
    /**
     * The raw metadata of the last first page. getBooleanMeta, hasAccess and isFullBleedDisabled
     * read it, and an absent key counts as false.
     */
    private FLObject metadata = new FLObject();

    public long id;
    /** The place in the user's list; -1 until the section is placed there (or loaded from it). */
    public int position = -1;
    /**
     * Makes canFetch allow a fetch. onFetched clears it.
     */
    public boolean needsRefresh;
    public boolean isNotificationsSection;
    public boolean autoAdded;
    public boolean persistent = true;
    public boolean isTransient;
    public boolean markReadOnFlip;
    public boolean reloadOnBackToTop;
    /**
     * Set when a reply carries no next page key.
     */
    public boolean reachedEnd;
    public boolean gapPending;

    /**
     * Copy-on-write, so views can iterate while a later page is appended. A first page or setItems
     * swaps in a new list, so anyone holding the old list keeps the old items.
     */
    public List<FeedItem> items = new CopyOnWriteArrayList<>();
    private List<FeedItem> newItems = Collections.emptyList();
    private boolean loaded;
    /**
     * Null when there is no next page, which makes canFetchMore false.
     */
    private String nextPageKey;
    public FeedItem tocItem;
    public FeedItem coverItem;
    public FeedItem secondaryCoverItem;
    public FeedItem giftCover;
    public FeedItem previewItem;
    public List<SidebarGroup> sidebarGroups;
    public List<Commentary> contributors;

    /**
     * Only one fetch runs at a time: fetch and fetchMore claim this with compareAndSet, and
     * onFetched and onFetchFailed release it.
     */
    public final AtomicBoolean refreshing = new AtomicBoolean();
    public final AtomicBoolean isOpen = new AtomicBoolean();
    public int adId;
    public String adType;
    public String referringSectionId;
    public long lastFetchTime;
    public long lastViewedTime;
    public long openTime;
    /**
     * Work to run when the section is next shown, such as a refresh after a mute.
     */
    public Runnable pendingRefresh;

    public Section(String remoteId, String title, String service, String image, boolean isPrivate) {
        descriptor = new TocSection();
        descriptor.remoteid = remoteId;
        descriptor.title = title;
        descriptor.service = service;
        descriptor.imageURL = image;
        descriptor._private = isPrivate;
    }

    /**
     * A section for an entry of a service's section list.
     */
    public static Section fromListItem(ContentDrawerListItem listItem) {
        SectionListItem item = (SectionListItem) listItem;
        // String.valueOf gives the id as text whatever its type in the list item.
        return new Section(String.valueOf(item.remoteid), item.title, item.service, null, false);
    }

    public Section(TocSection tocSection) {
        descriptor = tocSection;
    }

    public Section(FirstRunSection firstRunSection, String title) {
        this(firstRunSection.remoteid, title, null, null, false);
        descriptor.feedType = firstRunSection.feedType;
    }

    public Section(FeedSectionLink link) {
        this(link.remoteid, link.title, link.service, link.imageURL, false);
        descriptor.feedType = link.feedType;
        descriptor.userid = link.userID;
    }

    public Section(ConfigSection configSection) {
        this(configSection.remoteid, configSection.title, configSection.service, configSection.imageURL, false);
    }

    /**
     * Reads a row of the sections table at the task's cursor.
     */
    public Section(DatabaseTask task) {
        byte[] bytes = task.getBlob("descriptor");
        if (bytes != null) {
            // When the blob is absent or yields no descriptor, the separate columns below are read
            // instead.
            descriptor = JsonUtils.fromBytes(bytes, TocSection.class);
        }
        if (descriptor == null) {
            // rows written before the descriptor column held the section in separate columns
            Cursor cursor = task.cursor;
            descriptor = new TocSection();
            descriptor.remoteid = cursor.getString(cursor.getColumnIndex("remoteId"));
            descriptor.title = cursor.getString(cursor.getColumnIndex("title"));
            descriptor.service = cursor.getString(cursor.getColumnIndex("service"));
            descriptor.imageURL = cursor.getString(cursor.getColumnIndex("image"));
            descriptor.unreadRemoteid = cursor.getString(cursor.getColumnIndex("unreadRemoteId"));
            // Stored as an integer; any nonzero value means private.
            descriptor._private = task.getLong("private") != 0;
        }
        byte[] tocBytes = task.getBlob("tocItem");
        if (tocBytes != null) {
            tocItem = JsonUtils.fromBytes(tocBytes, FeedItem.class);
        }
        byte[] metaBytes = task.getBlob("metaData");
        if (metaBytes != null) {
            Meta meta = JsonUtils.fromBytes(metaBytes, Meta.class);
            if (meta != null) {
                // The default Meta stays when the blob yields nothing, so details is never null.
                details = meta;
            }
        }
        id = task.getLong("id");
        position = (int) task.getLong("pos");
    }

    public String getTitle() {
        return descriptor.title;
    }

    public String describe() {
        return descriptor.remoteid + " (" + descriptor.title + ")";
    }

    @Override
    public String toString() {
        return "Section[" + describe() + ", " + items.size() + " items]";
    }

    public Meta getMetaData() {
        return details;
    }

    public SectionMeta getSectionMeta() {
        return sectionMeta;
    }

    public boolean getBooleanMeta(String key) {
        return metadata.getBoolean(key, false);
    }

    public String getItemDensityOverride() {
        return details.itemDensityOverride;
    }

    public void setPlaceHolder(boolean placeHolder) {
        details.isPlaceHolder = placeHolder;
        details.modified = true;
    }

    public void setPendingRunnable(Runnable runnable) {
        pendingRefresh = runnable;
    }

    public void clearPendingRefresh() {
        pendingRefresh = null;
    }

    public void setRefreshing(boolean value) {
        refreshing.set(value);
    }

    public void setTocItem(FeedItem item) {
        tocItem = item;
    }

    public void setItems(List<FeedItem> newList) {
        items = new CopyOnWriteArrayList<>(newList);
        // An empty list leaves the section not loaded, so canFetch will allow a fetch.
        loaded = !newList.isEmpty();
    }

    public void addItems(List<FeedItem> more) {
        // Appends to the current list without checking for items already present.
        items.addAll(more);
    }

    public List<FeedItem> getItems() {
        return items;
    }

    public List<FeedItem> getItemsCopy() {
        return new ArrayList<>(items);
    }

    /**
     * The items the last fetch brought.
     */
    public List<FeedItem> getNewItems() {
        return newItems;
    }

    public boolean hasItems() {
        return !items.isEmpty();
    }

    public FeedItem getItemByIdString(String itemId) {
        for (FeedItem item : items) {
            // itemId must not be null. Children are searched one level deep only.
            if (itemId.equals(item.id)) {
                return item;
            }
            if (item.items != null) {
                for (FeedItem child : item.items) {
                    if (itemId.equals(child.id)) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public boolean isFinishedLoading() {
        // lastFetchTime stays 0 until a fetch succeeds; onFetchFailed does not set it.
        return lastFetchTime > 0 && !refreshing.get();
    }

    public boolean hasReachedEnd() {
        return reachedEnd;
    }

    public boolean isCoverStories() {
        return COVER_STORIES_ID.equals(descriptor.remoteid);
    }

    /**
     * Whether searching from this section opens discovery: the home section's search does.
     */
    public boolean supportsDiscovery() {
        return isCoverStories();
    }

    public boolean isRootSection() {
        return isCoverStories();
    }

    public boolean isAuthorSection() {
        return descriptor.userid != null;
    }

    public boolean isProfile() {
        return hasFeedType("profile");
    }

    public boolean isOwnProfile() {
        User user = FlipboardManager.instance.user;
        // Assumes a signed-in user's uid is never null.
        return isProfile() && user != null && user.uid.equals(descriptor.userid);
    }

    public boolean isPersonal() {
        return isNotificationsSection || isOwnProfile();
    }

    public boolean isMagazine() {
        return hasFeedType("magazine");
    }

    public boolean isTopic() {
        return hasFeedType("topic");
    }

    public boolean isGeneralSection() {
        return !isMagazine() && !isTopic() && !isProfile();
    }

    public boolean hasFeedType(String feedType) {
        // A descriptor without a feed type matches none.
        return feedType.equals(descriptor.feedType);
    }

    public boolean isOwnedBy(User user) {
        // user and its uid must not be null.
        return user.uid.equals(descriptor.userid);
    }

    /**
     * An author is followed through the author's own flag; any other section by being in the
     * user's list.
     */
    public boolean isFollowing() {
        if (isAuthorSection()) {
            return descriptor.isFollowingAuthor;
        }
        User user = FlipboardManager.instance.user;
        return user != null && user.sections.contains(this);
    }

    public boolean isBlockingAuthor() {
        return descriptor.isBlockingAuthor;
    }

    public boolean isSameSection(Section other) {
        return matchesId(other.descriptor.remoteid);
    }

    /**
     * True for the section's remote id or unread id, with or without the "auth/" prefix.
     */
    public boolean matchesId(String sectionId) {
        if (sectionId == null) {
            return false;
        }
        // "auth/abc" gives bare "abc". Own ids "abc" and "auth/abc" then both match, whichever
        // form is passed in.
        String bare = sectionId.startsWith("auth/") ? sectionId.substring(5) : sectionId;
        for (String own : new String[]{descriptor.remoteid, descriptor.unreadRemoteid}) {
            if (own != null && (own.equals(sectionId) || own.equals(bare) || own.equals("auth/" + bare))) {
                return true;
            }
        }
        return false;
    }

    /**
     * False while the server reports that the user may not read this section.
     */
    public boolean hasAccess() {
        return !metadata.getBoolean("noAccess", false);
    }

    public boolean isFullBleedDisabled() {
        return metadata.getBoolean("disableFullBleed", false);
    }

    public boolean hasSectionCover() {
        return coverItem != null;
    }

    /** A profile whose first page is its cover item's page. */
    public boolean hasProfileCover() {
        return isProfile() && hasSectionCover();
    }

    public boolean hasSecondaryCover() {
        return secondaryCoverItem != null;
    }

    public boolean hasCover() {
        return isCoverStories() || hasSecondaryCover();
    }

    public boolean hasCoverHeader() {
        return hasSectionCover() || hasProfileCover();
    }

    public boolean hasTitleHeader() {
        return !isCoverStories();
    }

    public boolean isHeaderItem(FeedItem item) {
        // Compares by identity, so an equal copy of a cover does not count as a header.
        return item == coverItem || item == secondaryCoverItem || item == giftCover;
    }

    /**
     * True for an item the user has flagged, which the user state keeps as a hidden URL.
     */
    public boolean isItemFlagged(FeedItem item) {
        User user = FlipboardManager.instance.user;
        return user != null && user.userState != null && item.sourceURL != null
                && user.userState.isHiddenURL(item.sourceURL);
    }

    public Intent buildIntent(Context context, String navFrom) {
        Intent intent = new Intent(context, SectionActivity.class);
        intent.putExtra("sid", descriptor.remoteid);
        intent.putExtra("source", navFrom);
        return intent;
    }

    /**
     * No fetch while one runs; otherwise when forced, marked for refresh, not loaded, or when the
     * last fetch is older than the config's AutomaticReloadMinimumTimeIntervalAway.
     */
    public boolean canFetch(boolean force) {
        // lastFetchTime is 0 before the first fetch, so the interval test passes then. The setting
        // is in seconds: 600 means 600000 ms. 1000L keeps the product from overflowing int.
        return !refreshing.get() && (force || needsRefresh || !loaded || SystemClock.elapsedRealtime() - lastFetchTime
                > FlipboardManager.instance.getConfigSetting().AutomaticReloadMinimumTimeIntervalAway * 1000L);
    }

    public boolean canFetchMore() {
        return !refreshing.get() && !reachedEnd && nextPageKey != null;
    }

    /**
     * Fetches the first page from the server, replacing the items. Returns false when a fetch is
     * already running or, unless forced, nothing needs fetching. The callback gets this section
     * when the fetch ends, or null when it failed.
     */
    public boolean fetch(boolean force, Callback2 callback, Bundle extras) {
        // canFetch alone could let two threads through. Only the one that wins compareAndSet
        // starts the request.
        if (!canFetch(force) || !refreshing.compareAndSet(false, true)) {
            return false;
        }
        notifyObservers(Message.IN_PROGRESS, Boolean.TRUE);
        // true marks this as a first-page fetch for the callback.
        FlipboardManager.instance.getFlap().updateFeed(this, null, new SectionFetchCallback(this, true, callback));
        return true;
    }

    /**
     * Fetches the page after the last one fetched (or the page with the given key), adding its
     * items. Returns false when there is no further page or a fetch is running.
     */
    public boolean fetchMore(boolean force, String pageKey, Bundle extras) {
        String key = pageKey != null ? pageKey : nextPageKey;
        // force only overrides reachedEnd. A running fetch always blocks, and with neither a given
        // key nor a stored one there is nothing to ask for.
        if (key == null || refreshing.get() || (reachedEnd && !force) || !refreshing.compareAndSet(false, true)) {
            return false;
        }
        notifyObservers(Message.IN_PROGRESS, Boolean.TRUE);
        FlipboardManager.instance.getFlap().updateFeed(this, key, new SectionFetchCallback(this, false, null));
        return true;
    }

    /**
     * Takes in a fetched page: a first page replaces the items, the cover, sidebar and metadata,
     * and what the opener guessed of the section (title, service, ...) where the reply names it; a
     * later page adds its items. Then stores the items and tells the observers.
     */
    void onFetched(FeedReply reply, boolean firstPage) {
        // A reply without items is taken as an empty page.
        List<FeedItem> page = reply.items != null ? reply.items : Collections.<FeedItem>emptyList();
        // Only this page's items, whether it is a first or a later page.
        newItems = page;
        if (firstPage) {
            items = new CopyOnWriteArrayList<>(page);
            // Each reply field overrides the opener's value only when present.
            descriptor.title = reply.title != null ? reply.title : descriptor.title;
            descriptor.service = reply.service != null ? reply.service : descriptor.service;
            descriptor.imageURL = reply.imageURL != null ? reply.imageURL : descriptor.imageURL;
            descriptor.feedType = reply.feedType != null ? reply.feedType : descriptor.feedType;
            descriptor.userid = reply.userid != null ? reply.userid : descriptor.userid;
            if (reply.metadata != null) {
                metadata = reply.metadata;
                // The metadata is read a second time as SectionMeta. When that yields nothing, the
                // previous sectionMeta stays.
                SectionMeta meta = JsonUtils.fromString(reply.metadata.toString(), SectionMeta.class);
                if (meta != null) {
                    sectionMeta = meta;
                    if (meta.partnerId != null) {
                        // Copied into details, which is stored in the section's row.
                        details.partnerId = meta.partnerId;
                    }
                }
            }
            // A gift cover from an earlier reply stays when this one has none. Contributors, by
            // contrast, are replaced even by null.
            if (reply.giftCover != null) {
                giftCover = reply.giftCover;
            }
            contributors = reply.contributors;
            if (!page.isEmpty()) {
                // The first item of a non-empty first page becomes the table-of-contents item.
                tocItem = page.get(0);
            }
        } else {
            items.addAll(page);
        }
        // As with setItems, a section with no items is not loaded: opening it fetches it again and
        // then shows its empty state.
        loaded = !items.isEmpty();
        needsRefresh = false;
        nextPageKey = reply.pageKey;
        reachedEnd = reply.pageKey == null;
        lastFetchTime = SystemClock.elapsedRealtime();
        // Cleared before the observers hear of the fetch, so one of them may start the next fetch.
        refreshing.set(false);
        storeItems(true);

        // Compared by identity, so a reply with new cover objects always notifies. One message
        // covers a change of either cover.
        if (firstPage && (reply.coverItem != coverItem || reply.secondaryCoverItem != secondaryCoverItem)) {
            coverItem = reply.coverItem;
            secondaryCoverItem = reply.secondaryCoverItem;
            notifyObservers(Message.NEW_COVER_ITEM, coverItem);
        }
        // Sidebar groups are taken from any page that carries them, not just the first.
        if (reply.sidebarGroups != null) {
            sidebarGroups = reply.sidebarGroups;
            notifyObservers(Message.NEW_SIDEBAR_DATA, sidebarGroups);
        }
        // sectionMeta may still be from an earlier reply when this one had no metadata, so an
        // invite can be announced again.
        if (sectionMeta.invite != null && firstPage) {
            notifyObservers(Message.ACCEPT_INVITE, sectionMeta.invite);
        }
        FLObject info = new FLObject();
        info.put("refresh", firstPage);
        // Sent last, after all state is updated and the store is queued.
        notifyObservers(Message.END_UPDATE, info);
    }

    /**
     * Ends a failed fetch. A reply asking the user to sign in again sends RELOGIN with the service.
     */
    void onFetchFailed(String message, boolean relogin, String service) {
        // Items, lastFetchTime and the page key stay as they were, so a section that was not
        // loaded can still be fetched.
        refreshing.set(false);
        if (relogin) {
            // Falls back to the section's own service when the reply names none.
            notifyObservers(Message.RELOGIN, service != null ? service : descriptor.service);
        } else {
            notifyObservers(Message.EXCEPTION, message);
        }
    }

    /**
     * Clears what the expired sign-in produced, so the section is fetched again after relogin.
     */
    public void prepareRelogin() {
        // A new list instead of clearing, so views holding the old list keep it.
        items = new CopyOnWriteArrayList<>();
        loaded = false;
        reachedEnd = false;
        nextPageKey = null;
        // Together with loaded = false, lets the next canFetch pass.
        needsRefresh = true;
        SectionCache.remove(this);
    }

    /**
     * Keeps the items through SectionCache, on a background thread when asked.
     */
    public void storeItems(boolean inBackground) {
        if (inBackground) {
            // SectionCache.add reads the section when the task runs, so it stores the items as
            // they are then.
            FlipboardManager.instance.runInBackground("Section:storeItems", new Runnable() {
                @Override
                public void run() {
                    SectionCache.add(Section.this);
                }
            });
        } else {
            SectionCache.add(this);
        }
    }

    /**
     * Loads the kept items when the section holds none yet. Runs on the calling thread.
     */
    public void ensureItemsLoaded() {
        // Only when empty, so fetched items are never replaced by stored ones.
        if (items.isEmpty()) {
            List<FeedItem> stored = SectionCache.load(this);
            if (stored != null && !stored.isEmpty()) {
                setItems(stored);
            }
        }
    }

    /**
     * Emits the items kept through SectionCache (an empty list when none were kept), read on a
     * background thread.
     */
    public Observable<List<FeedItem>> restoreFromCache() {
        return Observable.create(new Observable.OnSubscribe<List<FeedItem>>() {
            @Override
            public void call(Subscriber<? super List<FeedItem>> subscriber) {
                // Runs on the io thread. setItems there swaps in the stored list.
                ensureItemsLoaded();
                subscriber.onNext(new ArrayList<>(items));
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits the items the section holds, or the kept ones when it holds none.
     */
    public Observable<List<FeedItem>> loadStoredItems() {
        if (!items.isEmpty()) {
            // The cast makes just() emit a List<FeedItem> rather than an ArrayList.
            return Observable.just((List<FeedItem>) new ArrayList<>(items));
        }
        return restoreFromCache();
    }

    /**
     * On subscription starts a fetch when the section has not been loaded, then emits the section.
     */
    public Observable<Section> loadObservable() {
        // Nothing sets a scheduler, so this runs on the subscribing thread. It emits at once; the
        // fetch result comes later through the observers.
        return Observable.create(new Observable.OnSubscribe<Section>() {
            @Override
            public void call(Subscriber<? super Section> subscriber) {
                if (!loaded || needsRefresh) {
                    // Not forced, so canFetch may still decline, for example while a fetch runs.
                    fetch(false, null, null);
                }
                subscriber.onNext(Section.this);
                subscriber.onCompleted();
            }
        });
    }

    /**
     * Emits the sidebar groups of the last fetch (an empty list when there are none).
     */
    public Observable<List<SidebarGroup>> getSidebarGroups() {
        // A copy, so the caller's changes do not reach the section.
        List<SidebarGroup> groups = sidebarGroups != null
                ? new ArrayList<>(sidebarGroups) : new ArrayList<SidebarGroup>();
        return Observable.just(groups);
    }

    /**
     * Asks the server to change a contributor of this magazine, such as removing one; on success
     * the contributor leaves the local list and observers get CONTRIBUTORS_CHANGED.
     */
    public void updateContributor(String magazineId, final Commentary contributor, final FlapCallback callback) {
        // contributor must not be null.
        FlipboardManager.instance.getFlap().removeContributor(magazineId, contributor.userid, new FlapCallback() {
            @Override
            public void notifySuccess(Object result) {
                if (contributors != null) {
                    // Copied and swapped rather than changed in place, so readers of the old list
                    // keep it. remove drops the first equal entry only.
                    List<Commentary> remaining = new ArrayList<>(contributors);
                    remaining.remove(contributor);
                    contributors = remaining;
                }
                // Sent even when no contributor list is held.
                notifyObservers(Message.CONTRIBUTORS_CHANGED, contributor);
                if (callback != null) {
                    callback.notifySuccess(result);
                }
            }

            @Override
            public void notifyFailure(String message) {
                if (callback != null) {
                    callback.notifyFailure(message);
                }
            }
        });
    }
}

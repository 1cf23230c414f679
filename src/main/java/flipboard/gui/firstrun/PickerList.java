/*
 * Builds and keeps the row list behind a RecyclerView topic picker: an optional header row, an
 * optional permanent publisher-magazine row, topic rows packed greedily up to four titles and
 * maxRowWidth wide, and magazine rows placed right after the row of a selected topic. Every change
 * to rows is reported to the adapter with the matching notify call, so the adapter's positions
 * stay equal to indexes in rows. setTopicInfo lays out the first tranches and keeps the rest in
 * reserve. loadMoreTopics later draws from the reserve, favouring children of topics selected
 * since the last batch. A search swaps in searchRows through the display state, and exitSearch
 * merges topics picked there back into the main rows.
 */
package flipboard.gui.firstrun;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLViewGroup;
import flipboard.io.NetworkManager;
import flipboard.model.FirstLaunchPublisherMagazines;
import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.Magazine;
import flipboard.model.TopicInfo;
import flipboard.model.flapresponse.RecommendedMagazinesResponse;
import flipboard.service.FlapService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.lifecycle.ResponseSubscriber;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

public final class PickerList {
    /**
     * Topics waiting for the next batch; 22 is the batch size loadMoreTopics fills up to.
     */
    private final List<TopicInfo> pendingTopics = new ArrayList<>(22);
    /**
     * Topics selected since the last loadMoreTopics, in selection order; their children are
     * offered first in the next batch.
     */
    private final Queue<TopicInfo> selectedQueue = new ArrayDeque<>(22);
    private MagazineRowData publisherRow;
    /**
     * Flattened, shuffled reserve of hierarchy parents and children, taken from the end.
     */
    private final List<TopicInfo> hierarchyTopics = new ArrayList<>();
    /**
     * Every topic placed in the main rows, in order; used to skip topics already shown and to
     * rebuild rows after a search.
     */
    private final List<TopicInfo> shownTopics = new ArrayList<>();
    /**
     * Keyed by remoteid, so a topic that appears as several TopicInfo objects (list and search)
     * counts as one selection.
     */
    final Map<String, TopicInfo> selectedTopics = new HashMap<>();
    final Map<String, Magazine> selectedMagazines = new HashMap<>();
    /**
     * Remote ids of the user's sections: these topics never get a row and these magazines never
     * join a magazine row.
     */
    final Set<String> followedIds = new HashSet<>();
    RecyclerView.Adapter adapter;
    private FirstLaunchTopicInfo firstLaunchTopicInfo;
    /**
     * The rows shown in ORIGINAL_LIST order; adapter positions index straight into it.
     */
    private final List<TopicFilter> rows = new ArrayList<>();
    /**
     * Only the topic rows of rows, in order, so appendTopics can find the last one to top up.
     */
    private final List<TopicSelectionState> topicRows = new ArrayList<>();
    /**
     * Magazine rows currently in rows, keyed by the remoteid of their topic.
     */
    private final Map<String, MagazineRowData> shownMagazineRows = new HashMap<>();
    /**
     * Every magazine row ever made, by topic remoteid; it keeps rows after deselection so a
     * reselect reuses a loaded row without refetching.
     */
    private final Map<String, MagazineRowData> magazineRowCache = new HashMap<>();
    /**
     * Measured title widths by title text, so each distinct title is measured once.
     */
    private final Map<String, Integer> titleWidths = new HashMap<>();
    private final List<TopicFilter> searchRows = new ArrayList<>();
    private final List<TopicInfo> searchSelections = new ArrayList<>();
    private DisplayState displayState = DisplayState.ORIGINAL_LIST;
    private TopMagazineRowDisplay topMagazineRowDisplay = TopMagazineRowDisplay.HIDDEN;
    private boolean showMagazineRows = false;
    private boolean showHeaderRow = false;
    private int maxRowWidth;
    private TextView measureView;

    public PickerList(RecyclerView.Adapter topicMagazinePickerAdapter, int width, int rowLayoutId, int topicLayoutId, boolean showHeaderRow, TopMagazineRowDisplay topMagazineRowDisplay, boolean showMagazineRows) {
        this.adapter = topicMagazinePickerAdapter;
        LayoutInflater from = LayoutInflater.from(FlipboardApplication.instance);
        // The row layout is inflated only to read its padding, and the topic view is inflated into
        // it so it measures with the row's layout params.
        ViewGroup viewGroup = (ViewGroup) from.inflate(rowLayoutId, null);
        this.measureView = (TextView) from.inflate(topicLayoutId, viewGroup, false);
        // The width left for titles. For example, 1080 wide with 24 px padding on each side gives
        // 1032.
        this.maxRowWidth = (width - viewGroup.getPaddingLeft()) - viewGroup.getPaddingRight();
        this.showHeaderRow = showHeaderRow;
        this.topMagazineRowDisplay = topMagazineRowDisplay;
        this.showMagazineRows = showMagazineRows;
    }

    public final void setTopicInfo(FirstLaunchTopicInfo topicInfo, List<TopicInfo> preselectedTopics) {
        // Compared by identity: passing the same object again does nothing, and a new object
        // clears the shown rows first.
        if (this.firstLaunchTopicInfo != topicInfo) {
            if (this.firstLaunchTopicInfo != null) {
                // Selections, selected magazines, the publisher row and the width and magazine
                // caches are not cleared here and carry over to the new info.
                this.rows.clear();
                this.topicRows.clear();
                this.shownMagazineRows.clear();
                this.shownTopics.clear();
                this.followedIds.clear();
                this.pendingTopics.clear();
                this.selectedQueue.clear();
                this.hierarchyTopics.clear();
                this.adapter.notifyDataSetChanged();
            }
            this.firstLaunchTopicInfo = topicInfo;
            if (FlipboardManager.instance.debugBuild) {
                topicInfo.checkDuplicates();
            }
            topicInfo.removeTopics(preselectedTopics);
            for (Section section : FlipboardManager.instance.user.sections) {
                this.followedIds.add(section.descriptor.remoteid);
            }
            // Build order: header, publisher row, preselected topics, first tranche as given,
            // second tranche shuffled; the third tranche and the hierarchy wait for
            // loadMoreTopics.
            addHeaderRow();
            if (this.topMagazineRowDisplay == TopMagazineRowDisplay.PUBLISHERS) {
                FirstLaunchPublisherMagazines publisherMagazines = FlipboardManager.instance.getFirstLaunchPublisherMagazines();
                if (publisherMagazines != null) {
                    MagazineRowData magazineRowData = new MagazineRowData();
                    // Permanent keeps the publisher row from removeMagazineRow, whatever is
                    // selected in it.
                    magazineRowData.permanent = true;
                    magazineRowData.publisherRow = true;
                    for (Magazine magazine : publisherMagazines.magazines) {
                        // Magazines from already-followed sections are left out, and the row is
                        // kept only if any remain.
                        if (!this.followedIds.contains(magazine.remoteid)) {
                            magazineRowData.magazines.add(magazine);
                        }
                    }
                    if (!magazineRowData.magazines.isEmpty()) {
                        this.publisherRow = magazineRowData;
                    }
                }
            } else if (this.topMagazineRowDisplay == TopMagazineRowDisplay.PRESELECTED) {
            }
            addPublisherRow();
            if (preselectedTopics != null) {
                for (TopicInfo selected : preselectedTopics) {
                    // Preselected topics start selected and recorded by remoteid, so toggling one
                    // later deselects it.
                    selected.isSelected = true;
                    this.selectedTopics.put(selected.remoteid, selected);
                }
                appendTopics(preselectedTopics);
            }
            if (topicInfo.alwaysFirstTrancheTopics != null) {
                appendTopics(topicInfo.alwaysFirstTrancheTopics);
            }
            if (topicInfo.secondTrancheTopics != null) {
                // Shuffled on a copy so the topic info's own list keeps its order.
                List<TopicInfo> shuffled = new ArrayList<>(topicInfo.secondTrancheTopics);
                Collections.shuffle(shuffled);
                appendTopics(shuffled);
            }
            if (topicInfo.thirdTrancheTopics != null) {
                // The third tranche is not shown yet; loadMoreTopics shuffles it with later
                // additions.
                this.pendingTopics.addAll(topicInfo.thirdTrancheTopics);
            }
            if (topicInfo.topicHierarchy != null) {
                for (TopicInfo parent : topicInfo.topicHierarchy) {
                    this.hierarchyTopics.add(parent);
                    if (parent.children != null && !parent.children.isEmpty()) {
                        this.hierarchyTopics.addAll(parent.children);
                    }
                }
                // Shuffling once here makes removal from the end of the list a random pick.
                Collections.shuffle(this.hierarchyTopics);
            }
        }
    }

    private void addHeaderRow() {
        if (this.showHeaderRow) {
            // Always position 0, so the adapter is told of an insert there.
            this.rows.add(0, new HeaderRow());
            this.adapter.notifyItemInserted(0);
        }
    }

    private void addPublisherRow() {
        if (this.publisherRow != null) {
            // Appended after whatever rows exist, which right after addHeaderRow is position 1, or
            // 0 with no header.
            this.rows.add(this.publisherRow);
            this.adapter.notifyItemInserted(this.rows.size() - 1);
        }
    }

    public final void showSearchResults(List<TopicInfo> list) {
        // Packed from a copy, because fillRow removes topics from the list it is given.
        List<TopicInfo> remaining = new ArrayList<>(list);
        for (TopicInfo topicInfo : remaining) {
            // Marks results already selected in the main list so their views show as selected.
            if (this.selectedTopics.containsKey(topicInfo.remoteid)) {
                topicInfo.isSelected = true;
            }
        }
        this.searchRows.clear();
        while (!remaining.isEmpty()) {
            TopicSelectionState topicSelectionState = new TopicSelectionState(this);
            // Each pass moves topics from remaining into one row; followed topics and titles wider
            // than a row are dropped, so the loop always ends.
            fillRow(topicSelectionState, remaining);
            this.searchRows.add(topicSelectionState);
        }
        // A full data-set notify is needed because getRows now returns a different list.
        setDisplayState(DisplayState.SEARCH_RESULTS);
    }

    public final void exitSearch() {
        if (!this.searchSelections.isEmpty()) {
            // topics picked in search that are already shown only need to be marked as selected
            Iterator<TopicInfo> iterator = this.searchSelections.iterator();
            while (iterator.hasNext()) {
                // Matched by remoteid, because a search result may be a different object from the
                // topic shown in the list.
                TopicInfo shownTopic = findShownTopic(iterator.next().remoteid);
                if (shownTopic != null) {
                    iterator.remove();
                    shownTopic.isSelected = true;
                }
            }
            if (!this.searchSelections.isEmpty()) {
                // New picks go before every other topic, so the whole topic list is repacked
                // instead of appended.
                this.shownTopics.addAll(0, this.searchSelections);
                this.topicRows.clear();
                this.rows.clear();
                // Rows are rebuilt without per-item notifies; setDisplayState below sends one
                // data-set change that covers them.
                addHeaderRow();
                addPublisherRow();
                List<TopicInfo> remaining = new ArrayList<>(this.shownTopics);
                while (!remaining.isEmpty()) {
                    TopicSelectionState topicSelectionState = new TopicSelectionState(this);
                    fillRow(topicSelectionState, remaining);
                    this.topicRows.add(topicSelectionState);
                    this.rows.add(topicSelectionState);
                }
                if (this.showMagazineRows) {
                    for (MagazineRowData magazineRowData : this.shownMagazineRows.values()) {
                        // Each shown magazine row goes back right after the row now holding its
                        // topic; a row whose topic is no longer found is dropped from the rows.
                        int index = indexOfTopic(findShownTopic(magazineRowData.topicId));
                        if (index != -1) {
                            this.rows.add(index + 1, magazineRowData);
                        }
                    }
                }
            }
            this.searchSelections.clear();
        }
        this.searchRows.clear();
        setDisplayState(DisplayState.ORIGINAL_LIST);
    }

    private TopicInfo findShownTopic(String remoteId) {
        if (remoteId != null) {
            for (TopicInfo topicInfo : this.shownTopics) {
                if (remoteId.equals(topicInfo.remoteid)) {
                    return topicInfo;
                }
            }
        }
        return null;
    }

    public final void setDisplayState(DisplayState state) {
        this.displayState = state;
        this.adapter.notifyDataSetChanged();
    }

    public final List<TopicFilter> getRows() {
        // Returns the live list for the current state, not a copy; HIDE_ALL yields an empty list.
        return this.displayState == DisplayState.HIDE_ALL ? Collections.<TopicFilter>emptyList() : this.displayState == DisplayState.SEARCH_RESULTS ? this.searchRows : this.rows;
    }

    /**
     * Returns true when the topic ends up selected and false when it was deselected.
     */
    public final boolean toggleTopic(final TopicInfo topicInfo) {
        if (this.selectedTopics.containsKey(topicInfo.remoteid)) {
            this.selectedTopics.remove(topicInfo.remoteid);
            if (this.displayState == DisplayState.SEARCH_RESULTS) {
                this.searchSelections.remove(topicInfo);
            }
            // Taken out of the queue so loadMoreTopics does not favour its children any more.
            this.selectedQueue.remove(topicInfo);
            if (this.showMagazineRows && this.displayState == DisplayState.ORIGINAL_LIST) {
                MagazineRowData magazineRowData = this.shownMagazineRows.get(topicInfo.remoteid);
                if (magazineRowData != null) {
                    // removeMagazineRow keeps the row if any of its magazines are selected.
                    removeMagazineRow(magazineRowData);
                    return false;
                }
            }
            return false;
        }
        this.selectedTopics.put(topicInfo.remoteid, topicInfo);
        if (this.displayState == DisplayState.SEARCH_RESULTS) {
            this.searchSelections.add(topicInfo);
        }
        this.selectedQueue.offer(topicInfo);
        if (this.showMagazineRows && this.displayState == DisplayState.ORIGINAL_LIST) {
            MagazineRowData magazineRow = this.magazineRowCache.get(topicInfo.remoteid);
            // A cached row is reused even offline; without one, a new row is made only when the
            // network is connected.
            if (magazineRow != null || NetworkManager.instance.isConnected()) {
                if (magazineRow == null) {
                    magazineRow = new MagazineRowData();
                    magazineRow.topicId = topicInfo.remoteid;
                    // The row's title is the same string resource for every topic.
                    magazineRow.title = FlipboardApplication.instance.getString(R.string.first_launch_magazine_picker_row_header);
                    this.magazineRowCache.put(topicInfo.remoteid, magazineRow);
                }
                // Only one fetch per row: a row loading or already loaded is not requested again.
                if (!(magazineRow.loading || magazineRow.loaded)) {
                    magazineRow.loading = true;
                    final MagazineRowData requestRow = magazineRow;
                    ResponseSubscriber subscriber = new ResponseSubscriber() {
                        @Override
                        public final void onError(Throwable e) {
                            requestRow.loading = false;
                            removeMagazineRow(requestRow);
                        }

                        @Override
                        public final void onNext(Object response) {
                            RecommendedMagazinesResponse recommendedMagazinesResponse = (RecommendedMagazinesResponse) response;
                            requestRow.loading = false;
                            if (recommendedMagazinesResponse != null && recommendedMagazinesResponse.success) {
                                List<Magazine> resultsForTopic = recommendedMagazinesResponse.getResultsForTopic(topicInfo.remoteid);
                                if (resultsForTopic != null) {
                                    for (Magazine magazine : resultsForTopic) {
                                        // Keeps only magazines with a title and an image with a
                                        // valid URL, and skips those from followed sections.
                                        if (!(TextUtils.isEmpty(magazine.title) || magazine.image == null || !magazine.image.hasValidUrl())) {
                                            if (!followedIds.contains(magazine.remoteid)) {
                                                requestRow.magazines.add(magazine);
                                            }
                                        }
                                    }
                                }
                                if (!requestRow.magazines.isEmpty()) {
                                    // The row was already inserted by the code below before this
                                    // result reached the main thread, so it is redrawn in place.
                                    int index = indexOfRow(requestRow);
                                    if (index != -1) {
                                        adapter.notifyItemChanged(index);
                                    }
                                } else {
                                    removeMagazineRow(requestRow);
                                }
                                // Loaded is set even when nothing was found, so a later select
                                // returns early without showing or refetching an empty row.
                                requestRow.loaded = true;
                            } else {
                                // A failed response takes the row away, as an error does, and
                                // leaves it unloaded, so selecting the topic again refetches it.
                                removeMagazineRow(requestRow);
                            }
                        }
                    };
                    // Asks for up to 12 magazines for this one topic, off the main thread, and
                    // handles the result on the main thread.
                    rx.Observable observable = FlapService.getFlapNetwork().getRecommendedMagazinesForTopics(12, Collections.singletonList(topicInfo.remoteid))
                            .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
                    observable.subscribe(subscriber);
                }
                // A row known to be empty is never shown, though the topic is still selected.
                if (magazineRow.loaded && magazineRow.magazines.isEmpty()) {
                    return true;
                }
                // A row already under this topic, for example from an earlier select whose row was
                // kept because it had selected magazines, is not added twice.
                if (this.shownMagazineRows.containsKey(topicInfo.remoteid)) {
                    return true;
                }
                // Inserted at once under the topic's row, before magazines arrive, so it is shown
                // while loading.
                int index = indexOfTopic(topicInfo);
                if (index != -1) {
                    this.rows.add(index + 1, magazineRow);
                    this.shownMagazineRows.put(topicInfo.remoteid, magazineRow);
                    this.adapter.notifyItemInserted(index + 1);
                }
                return true;
            }
        }
        return true;
    }

    public final void loadMoreTopics() {
        int added = 0;
        // Runs only in the main list and only while a reserve remains; search results never grow.
        if (this.displayState == DisplayState.ORIGINAL_LIST && (!this.hierarchyTopics.isEmpty() || !this.pendingTopics.isEmpty())) {
            // up to half of the free slots go to children of recently selected topics
            int childLimit = (22 - this.pendingTopics.size()) / 2;
            int size = this.selectedQueue.size();
            // The limit is checked only between topics, so one topic's children are all taken.
            // With a limit of 8, a first topic with 10 unshown children adds 10.
            for (int i = 0; i < size && added < childLimit; i++) {
                // Each polled topic leaves the queue, so its children are offered only once.
                List<TopicInfo> children = this.selectedQueue.poll().children;
                if (children != null && !children.isEmpty()) {
                    for (TopicInfo child : children) {
                        if (!this.shownTopics.contains(child)) {
                            // Taken out of the reserve too, so the hierarchy loop below does not
                            // add it a second time.
                            this.hierarchyTopics.remove(child);
                            this.pendingTopics.add(child);
                            added++;
                        }
                    }
                }
            }
            // Tops the batch up to 22 from the end of the shuffled reserve, skipping topics
            // already shown.
            while (this.pendingTopics.size() < 22 && !this.hierarchyTopics.isEmpty()) {
                TopicInfo topicInfo = this.hierarchyTopics.remove(this.hierarchyTopics.size() - 1);
                if (!this.shownTopics.contains(topicInfo)) {
                    this.pendingTopics.add(topicInfo);
                }
            }
            if (!this.pendingTopics.isEmpty()) {
                // Shuffled so children of selected topics are mixed in, not bunched at the front.
                Collections.shuffle(this.pendingTopics);
                appendTopics(this.pendingTopics);
                this.pendingTopics.clear();
            }
        }
    }

    private void appendTopics(List<TopicInfo> list) {
        // Recorded as shown before packing, including topics fillRow later drops as followed or
        // too wide.
        this.shownTopics.addAll(list);
        List<TopicInfo> remaining = new ArrayList<>(list);
        if (!this.topicRows.isEmpty()) {
            TopicSelectionState lastRow = this.topicRows.get(this.topicRows.size() - 1);
            // The last topic row is topped up first so its empty space is filled before new rows
            // start.
            if (fillRow(lastRow, remaining)) {
                this.adapter.notifyItemChanged(indexOfRow(lastRow));
            }
        }
        // New rows go at the end of rows, after any magazine row, and the adapter gets one range
        // insert. With 5 rows and 3 new ones, it is notified of (5, 3); an empty list notifies a
        // range of 0.
        int size = this.rows.size();
        int i = 0;
        while (!remaining.isEmpty()) {
            TopicSelectionState topicSelectionState = new TopicSelectionState(this);
            fillRow(topicSelectionState, remaining);
            this.topicRows.add(topicSelectionState);
            this.rows.add(topicSelectionState);
            i++;
        }
        this.adapter.notifyItemRangeInserted(size, i);
    }

    // moves topics from the list into the row while they fit; returns whether any were added
    private boolean fillRow(TopicSelectionState topicSelectionState, List<TopicInfo> list) {
        Iterator<TopicInfo> it = list.iterator();
        boolean changed = false;
        while (it.hasNext()) {
            TopicInfo topicInfo = it.next();
            // Followed topics are removed from the list for good, not left for the next row.
            if (this.followedIds.contains(topicInfo.remoteid)) {
                it.remove();
                continue;
            }
            Integer cachedWidth = this.titleWidths.get(topicInfo.title);
            if (cachedWidth == null) {
                this.measureView.setText(topicInfo.title);
                // Measured with no limit on either axis, so the width is the title's natural
                // width.
                this.measureView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                cachedWidth = FLViewGroup.getChildWidth(this.measureView);
                this.titleWidths.put(topicInfo.title, cachedWidth);
            }
            int titleWidth = cachedWidth;
            // A title wider than a whole row could never fit, so it is removed for good; without
            // this, the caller's loop would never end.
            if (titleWidth > this.maxRowWidth) {
                it.remove();
                continue;
            }
            // The row width is the sum of title widths only. With maxRowWidth 1000, a row at 700
            // and a title of 350, the total of 1050 stops the row.
            int rowWidth = titleWidth + topicSelectionState.width;
            // Stopping leaves the topic in the list to start the next row, so topic order is kept
            // across rows.
            if (topicSelectionState.selectedTopics.size() >= 4 || rowWidth > this.maxRowWidth) {
                break;
            }
            it.remove();
            topicSelectionState.selectedTopics.add(topicInfo);
            topicSelectionState.width = rowWidth;
            changed = true;
        }
        return changed;
    }

    /**
     * Returns the first row whose containsTopic accepts the topic, or −1.
     */
    private int indexOfTopic(TopicInfo topicInfo) {
        int size = this.rows.size();
        for (int i = 0; i < size; i++) {
            if (this.rows.get(i).containsTopic(topicInfo)) {
                return i;
            }
        }
        return -1;
    }

    final int indexOfRow(TopicFilter topicFilter) {
        // Searches from the end by identity, since magazine rows and recently added rows sit
        // towards the end.
        for (int size = this.rows.size() - 1; size >= 0; size--) {
            if (this.rows.get(size) == topicFilter) {
                return size;
            }
        }
        return -1;
    }

    final void removeMagazineRow(MagazineRowData magazineRowData) {
        // Null, permanent rows and rows with selected magazines are kept, so a row the user has
        // picked from never disappears.
        if (magazineRowData != null && !magazineRowData.permanent && magazineRowData.selectedMagazineCount <= 0) {
            int index = indexOfRow(magazineRowData);
            if (index != -1) {
                this.rows.remove(index);
                this.adapter.notifyItemRemoved(index);
            }
            // Dropped from the shown map even when it was not in rows; magazineRowCache still
            // holds it for a later reselect.
            this.shownMagazineRows.remove(magazineRowData.topicId);
        }
    }

    /**
     * What a {@link PickerList} shows: its own rows, the rows of a search, or nothing.
     */
    public enum DisplayState {
        ORIGINAL_LIST,
        SEARCH_RESULTS,
        HIDE_ALL
    }

    /**
     * What a {@link PickerList} shows in its top magazine row: nothing, or the publishers' magazines
     * (a permanent row), or the preselected ones.
     */
    public enum TopMagazineRowDisplay {
        HIDDEN,
        PUBLISHERS,
        PRESELECTED
    }
}

/*
 * Turns typing into delayed topic searches. afterTextChanged cancels any pending DelayedSearch and
 * posts a new one; after the delay it runs on the main thread and, if the text still matches,
 * search hands a TopicSearch to a background thread. TopicSearch reads searchResultObserver from
 * that thread and calls it there. pendingSearch holds the one posted search that a new edit may
 * still cancel.
 */
package flipboard.gui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import flipboard.model.FirstLaunchTopicInfo;
import flipboard.model.SearchResultCategory;
import flipboard.model.SearchResultItem;
import flipboard.model.TopicInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The search field of the topic pickers. Half a second after the user stops typing it searches the
 * topics for the query in the background ({@link TopicSearch}) and reports to its
 * {@link SearchResultObserver}; closing the keyboard with back is told to the
 * {@link OnKeyboardCloseListener}.
 */
public class TopicSearchBar extends FLEditText implements View.OnTouchListener, TextWatcher {
    /**
     * Milliseconds the text must stay unchanged before a search starts.
     */
    static final long SEARCH_DELAY_MILLIS = 500;

    SearchResultObserver searchResultObserver;
    private OnKeyboardCloseListener keyboardCloseListener;
    /**
     * Kept so the next edit can remove it from the view's queue; at most one is pending at a time.
     */
    private Runnable pendingSearch;

    public TopicSearchBar(Context context) {
        super(context);
        // The bar watches its own text, so every constructor registers it.
        addTextChangedListener(this);
    }

    public TopicSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(this);
    }

    public TopicSearchBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(this);
    }

    public void setSearchResultObserver(SearchResultObserver observer) {
        this.searchResultObserver = observer;
    }

    public void setKeyBoardCloseListener(OnKeyboardCloseListener listener) {
        this.keyboardCloseListener = listener;
    }

    /**
     * A tap puts the cursor here and opens the keyboard; the touch still goes on to the field.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Acts only when the finger lifts. Returning false leaves the event unconsumed, so the
        // field still places the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            requestFocus();
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
        return false;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back is reported, so one press gives one call; super still runs, so
        // the usual back handling goes on.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && keyboardCloseListener != null) {
            keyboardCloseListener.onKeyboardClosed();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Each change restarts the wait; an empty query searches nothing.
     */
    @Override
    public void afterTextChanged(Editable editable) {
        // Any edit, even one that empties the field, cancels the search waiting from the previous
        // text.
        if (pendingSearch != null) {
            removeCallbacks(pendingSearch);
            pendingSearch = null;
        }
        String query = editable.toString().trim();
        // A blank or all-space query, or a missing observer, posts nothing and leaves the topic
        // list as it is.
        if (query.length() > 0 && searchResultObserver != null) {
            searchResultObserver.hideTopicList();
            pendingSearch = new DelayedSearch(this, query);
            postDelayed(pendingSearch, SEARCH_DELAY_MILLIS);
        }
    }

    /**
     * Runs the search for the query off the main thread.
     */
    void search(String query) {
        // The start time is taken here and passed unchanged to whichever observer callback the
        // search ends in.
        FlipboardManager.instance.runInBackground("topic search", new TopicSearch(this, query, System.currentTimeMillis()));
    }

    /**
     * Starts the search once the user stopped typing, if the query is still the one typed.
     */
    static final class DelayedSearch implements Runnable {
        final TopicSearchBar searchBar;
        final String query;

        DelayedSearch(TopicSearchBar searchBar, String query) {
            this.searchBar = searchBar;
            this.query = query;
        }

        @Override
        public final void run() {
            // The query was trimmed when posted, so it is compared with the trimmed current text:
            // typing "news " after "news" still searches "news".
            if (query.equals(searchBar.getText().toString().trim())) {
                searchBar.search(query);
            }
        }
    }

    /**
     * Searches the app's topics (the first-launch topics and their children) for titles holding the
     * query, case-insensitively, as one "topic" category. Titles that start with the query come first
     * and are also given before it as the top results; no match, or no topics, is a failed search.
     */
    static final class TopicSearch implements Runnable {
        private static final Log log = Log.getLog("topic-search");
        final TopicSearchBar searchBar;
        final String query;
        final long startTime;

        TopicSearch(TopicSearchBar searchBar, String query, long startTime) {
            this.searchBar = searchBar;
            this.query = query;
            this.startTime = startTime;
        }

        @Override
        public final void run() {
            // The observer is read once for the whole run; with none set, the search ends without
            // any report.
            SearchResultObserver observer = searchBar.searchResultObserver;
            if (observer == null) {
                return;
            }
            List<SearchResultItem> starting = new ArrayList<>();
            List<SearchResultItem> containing = new ArrayList<>();
            try {
                // If reading the topics throws, the warning is logged and both lists stay empty,
                // so the run ends in onSearchFailed.
                FirstLaunchTopicInfo topicInfo = FlipboardManager.instance.getFirstLaunchTopicInfo();
                // Both the query and each title are lower-cased with the default locale, which
                // makes the match case-insensitive.
                String needle = query.toLowerCase(Locale.getDefault());
                Set<String> seen = new HashSet<>();
                for (TopicInfo topic : topics(topicInfo)) {
                    // Topics missing a title or id are skipped. A repeated remoteid keeps only its
                    // first occurrence, in the order topics() lists them.
                    if (topic.title == null || topic.remoteid == null || !seen.add(topic.remoteid)) {
                        continue;
                    }
                    String title = topic.title.toLowerCase(Locale.getDefault());
                    if (title.contains(needle)) {
                        SearchResultItem item = new SearchResultItem();
                        item.remoteid = topic.remoteid;
                        item.title = topic.title;
                        (title.startsWith(needle) ? starting : containing).add(item);
                    }
                }
            } catch (IOException e) {
                log.warning("no topics to search: %-e", e);
            }
            if (starting.isEmpty() && containing.isEmpty()) {
                observer.onSearchFailed(startTime);
                return;
            }
            List<SearchResultCategory> results = new ArrayList<>();
            if (!starting.isEmpty()) {
                // The top-result category is added only when some title begins with the query.
                results.add(category(SearchResultItem.FEED_TYPE_TOP_RESULT, starting));
            }
            // Items that start with the query appear in both categories as the same objects, and
            // lead the topic list. Each group stays in topic order.
            List<SearchResultItem> all = new ArrayList<>(starting);
            all.addAll(containing);
            results.add(category("topic", all));
            observer.onSearchResultsReceived(results, startTime);
        }

        private static SearchResultCategory category(String name, List<SearchResultItem> items) {
            SearchResultCategory category = new SearchResultCategory();
            category.category = name;
            category.searchResultItems = items;
            return category;
        }

        private static List<TopicInfo> topics(FirstLaunchTopicInfo info) {
            List<TopicInfo> all = new ArrayList<>();
            if (info != null) {
                // Walks the three tranches and then the hierarchy, in that order, skipping null
                // lists.
                for (List<TopicInfo> list : java.util.Arrays.asList(info.alwaysFirstTrancheTopics,
                        info.secondTrancheTopics, info.thirdTrancheTopics, info.topicHierarchy)) {
                    if (list != null) {
                        for (TopicInfo topic : list) {
                            all.add(topic);
                            // Only one level of children is added; children of children are not
                            // searched.
                            if (topic.children != null) {
                                all.addAll(topic.children);
                            }
                        }
                    }
                }
            }
            return all;
        }
    }
}

package flipboard.gui;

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
 * Searches the app's topics (the first-launch topics and their children) for titles holding the
 * query, case-insensitively, as one "topic" category. Titles that start with the query come first
 * and are also given before it as the top results; no match, or no topics, is a failed search.
 */
final class TopicSearchBar$2 implements Runnable {
    private static final Log log = Log.getLog("topic-search");
    final TopicSearchBar searchBar;
    final String query;
    final long startTime;

    TopicSearchBar$2(TopicSearchBar searchBar, String query, long startTime) {
        this.searchBar = searchBar;
        this.query = query;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        SearchResultObserver observer = searchBar.searchResultObserver;
        if (observer == null) {
            return;
        }
        List<SearchResultItem> starting = new ArrayList<>();
        List<SearchResultItem> containing = new ArrayList<>();
        try {
            FirstLaunchTopicInfo topicInfo = FlipboardManager.instance.getFirstLaunchTopicInfo();
            String needle = query.toLowerCase(Locale.getDefault());
            Set<String> seen = new HashSet<>();
            for (TopicInfo topic : topics(topicInfo)) {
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
            results.add(category(SearchResultItem.FEED_TYPE_TOP_RESULT, starting));
        }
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
            for (List<TopicInfo> list : java.util.Arrays.asList(info.alwaysFirstTrancheTopics,
                    info.secondTrancheTopics, info.thirdTrancheTopics, info.topicHierarchy)) {
                if (list != null) {
                    for (TopicInfo topic : list) {
                        all.add(topic);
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

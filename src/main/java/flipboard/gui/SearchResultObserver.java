package flipboard.gui;

import flipboard.model.SearchResultCategory;

import java.util.List;

/**
 * Hears the results of the searches a {@link TopicSearchBar} runs; the calls may come off the main
 * thread.
 */
public interface SearchResultObserver {
    /**
     * @param startTime when the search started, in milliseconds since the epoch
     */
    void onSearchResultsReceived(List<SearchResultCategory> results, long startTime);

    /**
     * The search gave nothing, or failed.
     */
    void onSearchFailed(long startTime);

    /**
     * A new query is being typed: the list shown before the results should go.
     */
    void hideTopicList();
}

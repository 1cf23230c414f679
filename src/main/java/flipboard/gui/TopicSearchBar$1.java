package flipboard.gui;

/**
 * Starts the search once the user stopped typing, if the query is still the one typed.
 */
final class TopicSearchBar$1 implements Runnable {
    final TopicSearchBar searchBar;
    final String query;

    TopicSearchBar$1(TopicSearchBar searchBar, String query) {
        this.searchBar = searchBar;
        this.query = query;
    }

    @Override
    public final void run() {
        if (query.equals(searchBar.getText().toString().trim())) {
            searchBar.search(query);
        }
    }
}

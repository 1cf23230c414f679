package flipboard.model;

import java.util.List;

/**
 * The results of a search of one category ("topic", "magazine", ...).
 */
public class SearchResultCategory {
    /**
     * A name containing FEED_TYPE_TOP_RESULT marks the best matches.
     */
    public String category;
    public List<SearchResultItem> searchResultItems;
}

package flipboard.model;

/**
 * One result of a search: a section to open.
 */
public class SearchResultItem {
    /**
     * Marks, within a category name, the category of best matches.
     */
    public static final String FEED_TYPE_TOP_RESULT = "top_result";

    /**
     * Typed Object, so it is kept as parsed; compare its text with string ids.
     */
    public Object remoteid;
    public String title;
}

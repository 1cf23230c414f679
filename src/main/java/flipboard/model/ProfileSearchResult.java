package flipboard.model;

import java.util.List;

/**
 * One part of the answer to a search for people.
 */
public class ProfileSearchResult {
    /**
     * One part only; a full search can have several.
     */
    public List<SearchResultItem> searchResultItems;
}

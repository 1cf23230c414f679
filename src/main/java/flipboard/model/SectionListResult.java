package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a service's list of sections; {@link #pageKey} fetches the next.
 */
public class SectionListResult {
    public boolean success;
    public String pageKey;
    public List<SectionListItem> items;

    public List<ContentDrawerListItem> getItems() {
        // A copy, so changes to the returned list leave items as they are; null when the page has
        // no items.
        return items == null ? null : new ArrayList<ContentDrawerListItem>(items);
    }
}

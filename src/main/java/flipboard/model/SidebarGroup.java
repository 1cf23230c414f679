package flipboard.model;

import java.util.List;

/**
 * A group of items the server sends beside a section's feed (magazines of a profile, suggested
 * follows, pageboxes), placed on pages of its own. Groups with the same id belong on the same page.
 */
public class SidebarGroup {
    public String groupId;
    public List<FeedItem> items;
    public List<RenderHints> renderHints;
    public String impressionValue;

    /**
     * How a pagebox is drawn: its {@code type} names the pagebox ("pageboxList", "pageboxGrid"...).
     */
    public static class RenderHints {
        public String type;
    }

    public boolean samePage(SidebarGroup other) {
        // A group without an id never shares a page, not even with itself.
        return other != null && groupId != null && groupId.equals(other.groupId);
    }

    /**
     * The render hints of the pagebox, or null when the group has none.
     */
    public RenderHints getPageboxHints() {
        // Only the first hint counts.
        return renderHints == null || renderHints.isEmpty() ? null : renderHints.get(0);
    }
}

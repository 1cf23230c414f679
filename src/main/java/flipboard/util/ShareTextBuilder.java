package flipboard.util;

import flipboard.model.FeedItem;

/**
 * The default text for sharing an item: its plain title and its link, separated by a space; either
 * is left out when missing.
 */
public final class ShareTextBuilder {
    private ShareTextBuilder() {
    }

    /**
     * An item with neither title nor link gives the empty string, never null. A title and link
     * give "title link".
     */
    public static String build(FeedItem item) {
        String title = item.getStrippedTitle();
        StringBuilder sb = new StringBuilder();
        // An empty title counts as missing, so the text does not start with a space.
        if (title != null && title.length() > 0) {
            sb.append(title);
        }
        if (item.sourceURL != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(item.sourceURL);
        }
        return sb.toString();
    }
}

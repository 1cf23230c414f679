package flipboard.model;

/**
 * The header row above a group of a content list, with an optional second line.
 */
public class ContentDrawerListItemHeader extends ContentDrawerListItemBase {
    public final String title;
    /**
     * Both fields are final, so a header never changes once made.
     */
    public final String subtitle;

    public ContentDrawerListItemHeader(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getItemType() {
        // 1 is the header type of ContentDrawerListItem.
        return 1;
    }
}

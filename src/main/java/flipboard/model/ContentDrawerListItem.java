package flipboard.model;

/**
 * A row of a content list (notifications, a service's sections). Item types: 1 a header, 4 a
 * section, 5 a folder of sections, 6 a feed item, 12 the row that loads more.
 */
public interface ContentDrawerListItem {
    /**
     * One of the types listed above; each row class returns a constant.
     */
    int getItemType();

    /**
     * A disabled row does nothing when tapped.
     */
    boolean isDisabled();
}

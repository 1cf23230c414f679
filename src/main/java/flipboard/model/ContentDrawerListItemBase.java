package flipboard.model;

/**
 * A content list row that is enabled; subclasses give its type.
 */
public abstract class ContentDrawerListItemBase implements ContentDrawerListItem {
    @Override
    public boolean isDisabled() {
        // Always false here; a row that can be disabled has to override this.
        return false;
    }
}

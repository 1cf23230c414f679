package flipboard.model;

/**
 * An entry of a service's list of sections: a section to open ("feed") or a folder of more entries
 * ("folder", opened by its page key).
 */
public class SectionListItem extends ContentDrawerListItemBase {
    public String type;
    public Object remoteid;
    public String title;
    public String service;
    public String pageKey;
    /**
     * The person's id, on an entry that is a person's profile.
     */
    public String userid;

    @Override
    public int getItemType() {
        // Folders are rows of type 5 and everything else is type 4, a null type too.
        return "folder".equals(type) ? 5 : 4;
    }
}

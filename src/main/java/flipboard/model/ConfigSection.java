package flipboard.model;

/**
 * A section named in the app's config, shown as a row of a content list.
 */
public class ConfigSection extends ContentDrawerListItemBase {
    public String remoteid;
    public String title;
    public String service;
    public String imageURL;
    /**
     * The name of the icon drawable to show with it.
     */
    public String icon;

    /**
     * Sets the title; there is no separate name field.
     */
    public void setName(String name) {
        this.title = name;
    }

    @Override
    public int getItemType() {
        // 4 is the section row type of ContentDrawerListItem.
        return 4;
    }
}

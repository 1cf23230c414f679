package flipboard.gui;

/**
 * A locale offered in the issue report's locale spinner: its display name, which the spinner
 * shows, and its code (such as "en_US").
 */
public class LocaleOption {
    public final String displayName;
    public final String code;

    public LocaleOption(String displayName, String code) {
        this.displayName = displayName;
        this.code = code;
    }

    @Override
    public String toString() {
        // ArrayAdapter shows an item's toString, so this is the text the spinner shows.
        return displayName;
    }
}

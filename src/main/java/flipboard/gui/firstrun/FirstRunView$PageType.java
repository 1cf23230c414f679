package flipboard.gui.firstrun;

/**
 * The kinds of first-run page, as usage events name them: the cover, and the category selector
 * for every page after it.
 */
public enum FirstRunView$PageType {
    cover,
    category_selector
}

package flipboard.gui.section;

/**
 * The kinds of single-item cover page a Group can be made for.
 */
public enum Group$Type {
    SECTION_COVER,
    GIFT_COVER
}

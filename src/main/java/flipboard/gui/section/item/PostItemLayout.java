package flipboard.gui.section.item;

/**
 * How a post card arranges its image and text; the page factory sets it for special pages such as
 * the home feed cover.
 */
public interface PostItemLayout {
    /**
     * Always puts the image above the text.
     */
    void useStackedLayout();

    /**
     * Uses this arrangement instead of the one chosen from the card's size.
     */
    void setLayout(PostItemView.Layout layout);

    /**
     * The space at the sides, above and below, and between the image and the text, in pixels.
     */
    void setSpacing(int side, int topBottom, int gap);
}

package flipboard.app.flipping;

/**
 * A view inside a page that follows its page's flip state. visible is true while the page is the
 * current one or next to it; offset is the page's distance from the current page (0 for the
 * current page, negative for pages before it). A listener passes the state on to its own children.
 */
public interface FlipListener {
    /**
     * A change of offset alone reaches a listener only while its page is visible.
     */
    void onFlipStateChanged(boolean visible, int offset);
}

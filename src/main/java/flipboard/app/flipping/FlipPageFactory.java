package flipboard.app.flipping;

/**
 * Builds a page when a FlipView first needs it (the page is near the current one, or a caller
 * asks for it); a page added with a factory has no view until then.
 */
public interface FlipPageFactory {
    /**
     * Called at most once per slot; the slot then drops the factory.
     */
    FlipPage createFlipView();
}

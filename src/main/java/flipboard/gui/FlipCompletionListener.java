package flipboard.gui;

/**
 * Called once flip handling for an item has been carried out.
 */
public interface FlipCompletionListener {
    /**
     * Called once per flip attempt, when the flip has been issued, not when the server confirms
     * it.
     */
    public void onFlipFinished();
}

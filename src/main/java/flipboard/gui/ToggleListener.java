package flipboard.gui;

/**
 * Simple generic listener for 2-option toggles
 */
public interface ToggleListener {
    /**
     * Each method receives the new selected state of its option.
     */
    void onFirstToggled(boolean selected);
    void onSecondToggled(boolean selected);
}

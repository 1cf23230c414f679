package flipboard.service;

/**
 * How the app's first screen is laid out: the flipping cover, or tabs.
 */
public enum FlipboardManager$RootScreenStyle {
    /**
     * FLIP is the default of FlipboardManager.rootScreenStyle; a stored setting may turn it to
     * TAB.
     */
    FLIP, TAB
}

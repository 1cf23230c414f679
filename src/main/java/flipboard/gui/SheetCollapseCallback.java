package flipboard.gui;

/**
 * Told when the user starts on the caption of a {@link MagazineFlipper}'s sheet (taps it or it
 * gains focus), so the host can open its sheet fully for typing.
 */
public interface SheetCollapseCallback {
    /**
     * Only says that typing starts; the host decides how to open its sheet.
     */
    void onCommentaryActivated();
}

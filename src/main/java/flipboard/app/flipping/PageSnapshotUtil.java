package flipboard.app.flipping;

/**
 * Frees page snapshots.
 */
public final class PageSnapshotUtil {
    private PageSnapshotUtil() {
    }

    /**
     * Recycles the bitmap the snapshot drew, if any; the snapshot draws a new one when asked again.
     */
    public static void recycle(FlipPage2 page) {
        if (page.bitmap != null) {
            page.bitmap.recycle();
            // Cleared so a second call does nothing and the snapshot draws a new bitmap.
            page.bitmap = null;
        }
    }
}

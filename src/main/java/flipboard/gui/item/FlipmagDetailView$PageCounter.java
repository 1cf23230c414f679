package flipboard.gui.item;

/**
 * Counts the pages a flipmag has beyond those of its article, such as the end card the detail
 * reader appends after it.
 */
public final class FlipmagDetailView$PageCounter {
    int extraPages;

    public void incrementPageCount() {
        extraPages++;
    }
}

/*
 * Holder of a small tile's image view and auto-sizing label.
 */
package flipboard.gui;

final class SmallTileHolder {
    FLImageView image;
    AutoSizeTextView label;

    SmallTileHolder() {
    }
}

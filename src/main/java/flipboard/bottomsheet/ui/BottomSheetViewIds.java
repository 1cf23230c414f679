/*
 * Holds fixed int ids for views inside bottom sheet layouts, looked up by name from the sheet
 * code.
 */
package flipboard.bottomsheet.ui;

public final class BottomSheetViewIds {
    public static final int grid = 2131886622;
    public static final int icon = 2131886193;
    public static final int label = 2131886305;
    public static final int list = 2131886303;
    public static final int thumb = 2131886978;
    public static final int title = 2131886158;
}

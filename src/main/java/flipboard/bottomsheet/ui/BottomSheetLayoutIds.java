/*
 * Holds fixed int ids for the bottom sheet layouts: the grid and list sheet containers, plus grid,
 * image grid, list, separator and subheader item layouts.
 */
package flipboard.bottomsheet.ui;

public final class BottomSheetLayoutIds {
    public static final int grid_sheet_view = 2130903184;
    public static final int list_sheet_view = 2130903251;
    public static final int sheet_grid_item = 2130903352;
    public static final int sheet_image_grid_item = 2130903353;
    public static final int sheet_list_item = 2130903354;
    public static final int sheet_list_item_separator = 2130903355;
    public static final int sheet_list_item_subheader = 2130903356;
}

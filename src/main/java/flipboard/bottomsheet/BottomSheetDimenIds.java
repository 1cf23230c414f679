/*
 * Holds a fixed int id for the bottom sheet default width dimension.
 */
package flipboard.bottomsheet;

public final class BottomSheetDimenIds {
    public static final int bottomsheet_default_sheet_width = 2131624005;
}

/*
 * Holds a fixed int id, read by name, for the bottom sheet tablet flag.
 */
package flipboard.bottomsheet;

public final class BottomSheetBoolIds {
    public static final int bottomsheet_is_tablet = 2131689478;
}

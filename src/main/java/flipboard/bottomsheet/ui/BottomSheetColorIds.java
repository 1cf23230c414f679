/*
 * Holds fixed int ids for the gray colors used by bottom sheet views.
 */
package flipboard.bottomsheet.ui;

public final class BottomSheetColorIds {
    public static final int divider_gray = 2131820624;
    public static final int text_gray = 2131820790;
}

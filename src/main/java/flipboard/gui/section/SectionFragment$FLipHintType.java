package flipboard.gui.section;

/**
 * Which flip hint toast, if any, the section shows once its first pages are in.
 */
public enum SectionFragment$FLipHintType {
    /**
     * none means no flip hint toast is shown.
     */
    none,
    flipToast,
    flipOrTapToast
}

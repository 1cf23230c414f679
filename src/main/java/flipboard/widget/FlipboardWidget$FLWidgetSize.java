package flipboard.widget;

/**
 * The size class of a placed widget, from its minimum width and height
 * ({@link FlipboardWidget#getWidgetSize}).
 */
public enum FlipboardWidget$FLWidgetSize {
    Small,
    Medium,
    MedLarge,
    Large
}

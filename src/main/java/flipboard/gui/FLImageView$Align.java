package flipboard.gui;

/**
 * How an {@link FLImageView} places its image: FIT shows all of it letterboxed, FILL crops it
 * around its focus point to cover the view.
 */
public enum FLImageView$Align {
    FIT,
    FILL
}

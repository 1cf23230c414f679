package flipboard.gui;

/**
 * The drawing layer an {@link FLBitmapView} asks for: none, a software layer, or a hardware layer
 * while it animates.
 */
public enum FLBitmapView$LayerType {
    /**
     * Declared in this order, so the ordinals run 0 to 2.
     */
    none,
    software,
    hardware
}

package flipboard.util;

/**
 * A view that may draw scaled beyond its bounds; animations that move it redraw the area its
 * scaled size covers.
 */
public interface ScalableView {
    /** The scale it draws at; 1 is its own size. */
    float getScale();
}

package flipboard.app.flipping;

/**
 * What FlipUtil tells its listeners: the first of a run of flips or animations started, or the
 * last one ended.
 */
public enum FlipUtil$FlippingMessages {
    flipStarted,
    flipsIdle
}

package flipboard.app.flipping;

/**
 * The way a flip goes: NEXT towards higher page indices, PREVIOUS towards lower ones.
 */
public enum FlipUtil$Direction {
    NEXT,
    PREVIOUS
}

package flipboard.app.flipping;

/**
 * The flip events of a FlipView, in the order a flip sends them: FLIP_WILL_COMPLETE once the
 * current index has moved to the new page, FLIP_FINISHED when its animation is done, FLIPS_IDLE
 * when no flip is running any more. A flip past the last page sends FLIP_NEXT_TO_LOAD_MORE.
 */
public enum FlipUtil$Message {
    FLIP_WILL_COMPLETE,
    FLIP_FINISHED,
    FLIPS_IDLE,
    FLIP_NEXT_TO_LOAD_MORE
}

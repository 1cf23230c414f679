package flipboard.app.flipping;

import flipboard.toolbox.lifecycle.LifecycleEvent;

/**
 * One flip event of a FlipView: the message, the flip's direction, and the current page's index
 * and slot when it was sent (the slot is null when the view has no page).
 */
public final class FlipEvent implements LifecycleEvent<FlipUtil.Message> {
    public final FlipUtil.Message message;
    public final FlipUtil.Direction direction;
    public final int index;
    public final FlipPage3 view;

    FlipEvent(FlipUtil.Message message, FlipUtil.Direction direction, int index, FlipPage3 view) {
        this.message = message;
        this.direction = direction;
        this.index = index;
        this.view = view;
    }

    /**
     * The message is the event type, so subscribers can filter by it, as FlipPageHost does with
     * FLIPS_IDLE.
     */
    @Override
    public final FlipUtil.Message getEventType() {
        return message;
    }
}

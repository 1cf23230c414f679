package flipboard.gui;

/**
 * Generic listener with a single callback.
 */
public interface TriggerListener {
    /**
     * Fired when the action it is attached to happens.
     */
    public void onTrigger();
}

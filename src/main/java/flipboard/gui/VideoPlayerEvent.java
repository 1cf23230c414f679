package flipboard.gui;

/**
 * A state change of an {@link FLFlippableVideoView}'s player.
 */
public final class VideoPlayerEvent {
    /**
     * The state the player moved into; the constructor takes any value, null included.
     */
    public final State state;

    public VideoPlayerEvent(State state) {
        this.state = state;
    }

    /**
     * The states of a video player that a {@link VideoPlayerEvent} reports.
     */
    public enum State {
        /**
         * Declaration order fixes each state's ordinal, so reordering changes ordinal-based
         * comparisons.
         */
        Preparing,
        Playing,
        Paused,
        Stopped,
        Error
    }
}

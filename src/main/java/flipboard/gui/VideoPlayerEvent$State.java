package flipboard.gui;

/**
 * The states of a video player that a {@link VideoPlayerEvent} reports.
 */
public enum VideoPlayerEvent$State {
    Preparing,
    Playing,
    Paused,
    Stopped,
    Error
}

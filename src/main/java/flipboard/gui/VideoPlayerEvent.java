package flipboard.gui;

/**
 * A state change of an {@link FLFlippableVideoView}'s player.
 */
public final class VideoPlayerEvent {
    public final VideoPlayerEvent$State state;

    public VideoPlayerEvent(VideoPlayerEvent$State state) {
        this.state = state;
    }
}

/*
 * Wraps the platform media player so its current stage can be read with getState and each change
 * reaches the listener. play resets the player, sets the source and prepares it asynchronously;
 * the prepared callback then starts playback, while completion and error callbacks record their
 * own states.
 */
package flipboard.service.audio;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * A media player that knows its own state and reports each change to its listener.
 */
public class FLMediaPlayer extends MediaPlayer {
    public enum PlayerState {
        IDLE,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETED,
        ERROR
    }

    /**
     * Hears the player's state changes.
     */
    public interface StateListener {
        void onStateChanged(FLMediaPlayer player, PlayerState state);
    }

    /**
     * Volatile so a read from another thread sees the latest state the player's callbacks wrote.
     */
    private volatile PlayerState state = PlayerState.IDLE;
    private final StateListener listener;

    public FLMediaPlayer(StateListener listener) {
        this.listener = listener;
        setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
        setOnPreparedListener(new OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(PlayerState.PREPARED);
                // Calls the override below, so the listener hears PREPARED and then STARTED.
                start();
            }
        });
        setOnCompletionListener(new OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(PlayerState.COMPLETED);
            }
        });
        setOnErrorListener(new OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(PlayerState.ERROR);
                // True marks the error as handled, so the completion callback does not also fire
                // and overwrite ERROR.
                return true;
            }
        });
    }

    public PlayerState getState() {
        return state;
    }

    void setState(PlayerState newState) {
        state = newState;
        listener.onStateChanged(this, newState);
    }

    /**
     * Starts preparing {@code url}; playback starts once prepared.
     */
    public void play(String url) throws IOException {
        // Returns the player to idle whatever it was doing, since setDataSource is refused in
        // other states.
        reset();
        setState(PlayerState.IDLE);
        setDataSource(url);
        setState(PlayerState.PREPARING);
        prepareAsync();
    }

    @Override
    public void start() {
        super.start();
        // Reported only after super.start returns, so a throwing start leaves the state unchanged.
        setState(PlayerState.STARTED);
    }

    @Override
    public void pause() {
        super.pause();
        setState(PlayerState.PAUSED);
    }

    @Override
    public void stop() {
        super.stop();
        setState(PlayerState.STOPPED);
    }
}

package flipboard.service.audio;

import flipboard.toolbox.ObserverList;
import flipboard.util.Log;

import java.io.IOException;

/**
 * Plays the audio items of the feed, one at a time, and tells its observers what the player
 * does: PLAYERSTATE_CHANGED with the new {@link FLMediaPlayer.PlayerState}, SONG_CHANGED when an
 * item starts, PLAYER_ERROR, and when audio becomes active or inactive. The one manager in use is
 * {@link #instance}.
 */
public class FLAudioManager extends ObserverList<FLAudioManager, FLAudioManager.AudioMessage, Object>
        implements FLMediaPlayer.StateListener {
    public static final Log log = Log.getLog("audio");
    /**
     * Each constructor call sets this, so the most recently created manager is the instance.
     */
    public static FLAudioManager instance;

    public enum AudioMessage {
        PLAYERSTATE_CHANGED,
        SONG_CHANGED,
        PLAYER_ERROR,
        MEDIAPLAYERSERVICE_UNREACHABLE,
        AUDIO_BECAME_ACTIVE,
        AUDIO_BECAME_INACTIVE
    }

    /**
     * The state shown on an audio item.
     */
    public enum AudioState {
        NOT_PLAYING,
        BUFFERING,
        PLAYING
    }

    private FLMediaPlayer player;
    /**
     * This changes only through setActive, so each change is announced exactly once.
     */
    private boolean active;

    public FLAudioManager() {
        instance = this;
    }

    /**
     * Plays the audio at {@code url}, replacing what was playing.
     */
    public synchronized void play(String url) {
        // The player is created on first play and reused for later items until stop releases it.
        if (player == null) {
            player = new FLMediaPlayer(this);
        }
        // Observers hear AUDIO_BECAME_ACTIVE (only if audio was inactive) and SONG_CHANGED before
        // playback is attempted, so a failing play still follows a SONG_CHANGED.
        setActive(true);
        notifyObservers(AudioMessage.SONG_CHANGED, url);
        try {
            player.play(url);
        } catch (IOException | IllegalStateException e) {
            log.warning("cannot play %s: %s", url, e);
            notifyObservers(AudioMessage.PLAYER_ERROR, e);
        }
    }

    /**
     * Stops playing and lets the player go.
     */
    public synchronized void stop() {
        if (player != null) {
            // Only a started player is stopped; release runs in any state, and dropping the player
            // makes the next play build a new one.
            if (isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
        setActive(false);
    }

    private void setActive(boolean value) {
        if (active != value) {
            active = value;
            notifyObservers(value ? AudioMessage.AUDIO_BECAME_ACTIVE : AudioMessage.AUDIO_BECAME_INACTIVE, null);
        }
    }

    @Override
    public void onStateChanged(FLMediaPlayer mediaPlayer, FLMediaPlayer.PlayerState state) {
        // ERROR goes out as PLAYER_ERROR with the state as argument, and every other state as
        // PLAYERSTATE_CHANGED.
        if (state == FLMediaPlayer.PlayerState.ERROR) {
            notifyObservers(AudioMessage.PLAYER_ERROR, state);
        } else {
            notifyObservers(AudioMessage.PLAYERSTATE_CHANGED, state);
        }
    }

    public boolean isAudioActive() {
        return active;
    }

    /**
     * True once the current item is prepared and can play.
     */
    public boolean isReady() {
        // The field is read once, so the null check and the state read see the same player even if
        // stop clears the field meanwhile.
        FLMediaPlayer current = player;
        if (current == null) {
            return false;
        }
        FLMediaPlayer.PlayerState state = current.getState();
        // COMPLETED, STOPPED, ERROR, IDLE and PREPARING all count as not ready.
        return state == FLMediaPlayer.PlayerState.PREPARED || state == FLMediaPlayer.PlayerState.STARTED
                || state == FLMediaPlayer.PlayerState.PAUSED;
    }

    public boolean isPlaying() {
        FLMediaPlayer current = player;
        return current != null && current.getState() == FLMediaPlayer.PlayerState.STARTED;
    }
}

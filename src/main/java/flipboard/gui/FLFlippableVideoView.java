package flipboard.gui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

import flipboard.app.flipping.FlipListener;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A video on a flip page: it plays, muted, while its page is in front and pauses when the page is
 * flipped away. Its player's state changes come through {@link #getVideoStateObservable}, on the
 * main thread.
 */
public class FLFlippableVideoView extends VideoView implements FlipListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    /**
     * A publish subject has no replay: a subscriber sees only the states reported after it
     * subscribes.
     */
    private final PublishSubject<VideoPlayerEvent> states = PublishSubject.create();
    private boolean inFront;
    private boolean prepared;

    public FLFlippableVideoView(Context context) {
        super(context);
        listen();
    }

    public FLFlippableVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listen();
    }

    public FLFlippableVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        listen();
    }

    /**
     * Every constructor makes this view its own player listener; setting other listeners would
     * stop the state reports.
     */
    private void listen() {
        setOnPreparedListener(this);
        setOnCompletionListener(this);
        setOnErrorListener(this);
    }

    public Observable<VideoPlayerEvent> getVideoStateObservable() {
        return states.asObservable();
    }

    /**
     * Starts preparing the video at the URI; it plays once ready if its page is in front.
     */
    public void setVideoUri(Uri uri) {
        // Not prepared until the player says so, so flips in the meantime never start playback.
        prepared = false;
        report(VideoPlayerEvent.State.Preparing);
        setVideoURI(uri);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        prepared = true;
        // Muted on every prepare, including when a new URI is set.
        player.setVolume(0f, 0f);
        if (inFront) {
            play();
        } else {
            report(VideoPlayerEvent.State.Paused);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        report(VideoPlayerEvent.State.Stopped);
    }

    @Override
    public boolean onError(MediaPlayer player, int what, int extra) {
        prepared = false;
        report(VideoPlayerEvent.State.Error);
        // Returning true marks the error as handled, so VideoView neither shows its own error
        // dialog nor calls the completion listener.
        return true;
    }

    @Override
    public void onFlipStateChanged(boolean visible, int offset) {
        // Recorded even before the video is ready, so onPrepared knows whether to start playing.
        inFront = visible && offset == 0;
        if (!prepared) {
            return;
        }
        if (inFront && !isPlaying()) {
            play();
        } else if (!inFront && isPlaying()) {
            pause();
            report(VideoPlayerEvent.State.Paused);
        }
    }

    private void play() {
        start();
        report(VideoPlayerEvent.State.Playing);
    }

    private void report(VideoPlayerEvent.State state) {
        states.onNext(new VideoPlayerEvent(state));
    }
}

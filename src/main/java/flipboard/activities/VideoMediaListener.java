/*
 * Media player callbacks for video playback that act only through their return values.
 */
package flipboard.activities;

import android.media.MediaPlayer;

import flipboard.gui.BaseVideoClient;

final class VideoMediaListener extends BaseVideoClient
        implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener {
    final VideoActivity videoActivity;

    VideoMediaListener(VideoActivity videoActivity) {
        this.videoActivity = videoActivity;
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning false reports the info event as unhandled.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true;
    }
}

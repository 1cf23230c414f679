/*
 * Observer that turns audio player messages into an AudioState and pushes it, together with the
 * audio manager's isPlaying flag, to every GroupPageView in the flip view. PREPARED maps to
 * BUFFERING, STARTED to PLAYING, and other player states to NOT_PLAYING. A song change means
 * BUFFERING. Errors and an unreachable media service mean NOT_PLAYING, and errors also show a
 * toast while the activity is active. Becoming active or inactive switches the activity's volume
 * control stream and queues a scrubber refresh on the UI thread.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.flipping.FlipPage3;
import flipboard.gui.ToastUtil;
import flipboard.io.NetworkManager;
import flipboard.service.audio.FLAudioManager.AudioMessage;
import flipboard.service.audio.FLAudioManager.AudioState;
import flipboard.service.audio.FLMediaPlayer.PlayerState;
import flipboard.toolbox.Observer;

public final class SectionFragment$48 implements Observer {
    final SectionFragment fragment;

    public SectionFragment$48(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void update(Object source, Object msg, Object arg) {
        AudioMessage audioMessage = (AudioMessage) msg;
        // The PLAYER_ERROR case guards this with instanceof, but the active and inactive cases
        // cast it directly, so they expect an attached FlipboardActivity.
        Context activity = this.fragment.getActivity();
        // Default for every path that does not assign a state, including AUDIO_BECAME_ACTIVE when
        // the player is not both active and ready, and any unlisted message.
        AudioState audioState = AudioState.NOT_PLAYING;
        PlayerState playerState;
        switch (audioMessage) {
            case PLAYERSTATE_CHANGED:
                playerState = (PlayerState) arg;
                switch (playerState) {
                    case PREPARED:
                        audioState = AudioState.BUFFERING;
                        break;
                    case STARTED:
                        audioState = AudioState.PLAYING;
                        break;
                    default:
                        audioState = AudioState.NOT_PLAYING;
                        break;
                }
                break;
            case SONG_CHANGED:
                audioState = AudioState.BUFFERING;
                break;
            case PLAYER_ERROR:
                if (activity instanceof FlipboardActivity) {
                    FlipboardActivity flipboardActivity = (FlipboardActivity) activity;
                    if (flipboardActivity.isActive) {
                        // The message depends on NetworkManager: when connected it shows the
                        // unable-to-play string, otherwise the check-connection string.
                        if (NetworkManager.instance.isConnected()) {
                            ToastUtil.showToast(flipboardActivity, activity.getString(R.string.audio_error_title_unable_to_play_item));
                        } else {
                            ToastUtil.showToast(flipboardActivity, activity.getString(R.string.audio_error_message_check_internet_connection));
                        }
                    }
                }
                audioState = AudioState.NOT_PLAYING;
                break;
            case MEDIAPLAYERSERVICE_UNREACHABLE:
                audioState = AudioState.NOT_PLAYING;
                break;
            // Volume keys now control the music stream; buffering is shown only if the player
            // is active and ready.
            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                if (this.fragment.audioManager.isAudioActive() && this.fragment.audioManager.isReady()) {
                    audioState = AudioState.BUFFERING;
                }
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$48$1(this));
                break;
            // Integer.MIN_VALUE equals AudioManager.USE_DEFAULT_STREAM_TYPE, which hands volume
            // keys back from the music stream to the default stream.
            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) activity).setVolumeControlStream(Integer.MIN_VALUE);
                this.fragment.flipboardManager.runOnUiThread(new SectionFragment$48$2(this));
                break;
            default:
                break;
        }
        // Without a flip view the state is not pushed, but the volume and scrubber work above has
        // already happened.
        if (this.fragment.flipView != null) {
            for (FlipPage3 child : this.fragment.flipView.getFlippableViews()) {
                GroupPageView groupPageView = (GroupPageView) child.getChild();
                if (groupPageView != null) {
                    // isPlaying is asked again for each page at push time; it is not derived from
                    // audioState.
                    groupPageView.setAudioState(audioState, this.fragment.audioManager.isPlaying());
                }
            }
        }
    }
}

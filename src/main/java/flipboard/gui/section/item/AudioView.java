package flipboard.gui.section.item;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.service.audio.FLAudioManager.AudioState;

/**
 * An audio item: its cover image, title and author, and a mark of the player's state (buffering,
 * playing). In the feed (inFeed) the mark only shows while the player is busy.
 */
public class AudioView extends PostItemPhone {
    public boolean inFeed;
    private final TextView stateView;
    /**
     * Starts as NOT_PLAYING, so a view bound before any player update shows the play mark, hidden
     * in the feed.
     */
    private AudioState state = AudioState.NOT_PLAYING;
    private boolean playing;

    public AudioView(Context context) {
        this(context, null);
    }

    public AudioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        stateView = new TextView(context);
        stateView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // Index 0 puts the mark above the title.
        contentView.addView(stateView, 0);
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        super.bindItem(section, item);
        // Reapplies the last known state after binding, so the mark matches inFeed and the player.
        setAudioState(state, playing);
    }

    /**
     * Shows the player's state: a pause mark while playing, an ellipsis while buffering, a play
     * mark otherwise.
     */
    public void setAudioState(AudioState state, boolean playing) {
        this.state = state;
        this.playing = playing;
        String mark;
        // The pause mark needs both PLAYING and playing; PLAYING with playing false shows the play
        // mark.
        if (state == AudioState.PLAYING && playing) {
            mark = "\u275a\u275a";
        } else if (state == AudioState.BUFFERING) {
            mark = "\u2026";
        } else {
            mark = "\u25b6";
        }
        stateView.setText(mark);
        // Visibility depends only on the state, so in the feed a paused PLAYING item still shows
        // its mark.
        stateView.setVisibility(inFeed && state == AudioState.NOT_PLAYING ? GONE : VISIBLE);
    }
}

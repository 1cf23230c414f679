/*
 * Builds a centred vertical layout in code with a title and a stop button. Their enabled states
 * are read once from the app's audio manager when the screen is created. A tap on the button stops
 * the audio and closes the screen.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.service.audio.FLAudioManager;

/**
 * The controls of the audio that plays: whether it plays, and a button that stops it and closes.
 */
public class AudioPlayerActivity extends FlipboardActivity implements View.OnClickListener {
    /**
     * Set in onCreate from the app-wide manager; onClick relies on it being set there.
     */
    private FLAudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        audioManager = flipboardManager.getAudioManager();
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        FLTextView title = new FLTextView(this);
        title.setText(R.string.audio);
        // The title shows as disabled when nothing plays; the state is read only here, so it does
        // not follow later changes.
        title.setEnabled(audioManager.isPlaying());
        content.addView(title);
        Button stop = new Button(this);
        stop.setText(R.string.cancel_button);
        stop.setEnabled(audioManager.isAudioActive());
        stop.setOnClickListener(this);
        content.addView(stop);
        setContentView(content);
    }

    @Override
    public void onClick(View view) {
        audioManager.stop();
        finish();
    }

    @Override
    public String getPageName() {
        return "audio_player";
    }
}

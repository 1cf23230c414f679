/*
 * Hosts the player fragment from YouTubeHelper.initPlayer and receives its setup callbacks:
 * success cues the video, and failure hands off to the web player. finish is overridden, so the
 * failure path and every other call to finish return the active time.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;

import flipboard.app.R;
import flipboard.util.YouTubeHelper;

/**
 * Plays a YouTube video ("youtube_video_id") in the YouTube player. When the player can't be set
 * up, the video's page plays in {@link VideoActivity} instead. It ends with RESULT_OK and the time
 * spent as "extra_result_active_time".
 */
public class YouTubePlayerActivity extends FlipboardActivity implements YouTubePlayer.OnInitializedListener {
    private String videoId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoId = getIntent().getStringExtra("youtube_video_id");
        setContentView(R.layout.fragment_container);
        // A recreated activity keeps the player fragment that was restored for it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, YouTubeHelper.initPlayer(this), "player").commit();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player already holds its video and position, and cueing again would reset
        // them; cueVideo loads the video without starting playback.
        if (!wasRestored) {
            player.cueVideo(videoId);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        YouTubeHelper.LOG.info("no youtube player (%s), playing %s on the web", result, videoId);
        Intent intent = new Intent(this, VideoActivity.class);
        // The id is appended unencoded. VideoActivity.videoUrl takes everything after "url=", so
        // the full watch address, including "v=", reaches the web view.
        intent.putExtra("uri", Uri.parse("flvideo://video?url=https://www.youtube.com/watch?v=" + videoId));
        startActivity(intent);
        // This still sets RESULT_OK with the time spent, through the override below.
        finish();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // When activeSince is positive, the time elapsed since it is added to activeTime: 5000 ms
        // stored plus 2000 ms since activeSince gives 7000.
        long time = activeTime;
        if (activeSince > 0) {
            time += System.currentTimeMillis() - activeSince;
        }
        result.putExtra("extra_result_active_time", time);
        setResult(RESULT_OK, result);
        super.finish();
    }

    @Override
    public String getPageName() {
        return "youtube_player";
    }
}

// Stand-in for the YouTube Android Player API
// (com.google.android.youtube.player.YouTubePlayerSupportFragment). With the player service
// missing (see YouTubeApiServiceUtil) every initialize answers with a failure.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;

/**
 * A fragment that would hold a YouTube player; initialize reports, on the main thread, whether a
 * player could be set up.
 */
public class YouTubePlayerSupportFragment extends Fragment implements YouTubePlayer.Provider {
    public static YouTubePlayerSupportFragment newInstance() {
        return new YouTubePlayerSupportFragment();
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        // This stub never reads developerKey, while the player API passes it on when it sets up a
        // player.
        final YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(getContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onInitializationFailure(YouTubePlayerSupportFragment.this, result);
            }
        });
    }
}

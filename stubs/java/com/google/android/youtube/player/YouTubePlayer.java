// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubePlayer).
package com.google.android.youtube.player;

/**
 * A YouTube player, handed to OnInitializedListener when one could be set up.
 */
public interface YouTubePlayer {
    /** Loads the video, ready to play. */
    void cueVideo(String videoId);

    /**
     * Something that can set up a player, such as YouTubePlayerSupportFragment.
     */
    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    /**
     * Told whether a Provider could set up a player.
     */
    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}

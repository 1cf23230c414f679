// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeInitializationResult).
package com.google.android.youtube.player;

/**
 * Whether the YouTube player service can be used.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    SERVICE_MISSING
}

// Stand-in for the YouTube Android Player API (com.google.android.youtube.player.YouTubeApiServiceUtil).
// The player service lives in the YouTube app, which this stand-in cannot bind to, so it always
// reports the service as missing.
package com.google.android.youtube.player;

import android.content.Context;

/**
 * Tells whether the YouTube player service is available on the device.
 */
public final class YouTubeApiServiceUtil {
    private YouTubeApiServiceUtil() {
    }

    public static YouTubeInitializationResult isYouTubeApiServiceAvailable(Context context) {
        return YouTubeInitializationResult.SERVICE_MISSING;
    }
}

/*
 * Caches the result of a one-time check for the YouTube player API, run lazily on the first query,
 * and builds player fragments. isAvailable is true only at level 2, while getAvailability returns
 * the raw level.
 */
package flipboard.util;

import android.content.pm.PackageManager;

import com.google.android.youtube.player.YouTubeApiServiceUtil;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer.OnInitializedListener;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import flipboard.app.FlipboardApplication;

public final class YouTubeHelper {
    public static final Log LOG = Log.getLog("youtube");
    // -1 = not yet checked, 0 = YouTube app missing, 1 = app installed but API unavailable, 2 = API available
    private static int availability;
    static {
        availability = -1;
    }

    public static boolean isAvailable() {
        checkAvailability();
        return (availability == 2);
    }

    public static int getAvailability() {
        checkAvailability();
        return availability;
    }

    private static void checkAvailability() {
        // Once set, the level is kept for the life of the process and is never checked again.
        if (availability != -1) {
            return;
        }
        YouTubeInitializationResult result = YouTubeApiServiceUtil.isYouTubeApiServiceAvailable(FlipboardApplication.instance);
        if (result.equals(YouTubeInitializationResult.SUCCESS)) {
            availability = 2;
        } else {
            PackageManager packageManager = FlipboardApplication.instance.getPackageManager();
            try {
                // When the API is not available, the level depends on whether the YouTube package
                // is installed: 1 if it is found and 0 if it is missing.
                packageManager.getPackageInfo("com.google.android.youtube", PackageManager.GET_ACTIVITIES);
                availability = 1;
            } catch (PackageManager.NameNotFoundException e) {
                availability = 0;
            }
        }
    }

    public static YouTubePlayerSupportFragment initPlayer(OnInitializedListener listener) {
        YouTubePlayerSupportFragment player = YouTubePlayerSupportFragment.newInstance();
        // The listener receives the outcome of the initialization for the returned fragment.
        player.initialize("YOUR_YOUTUBE_DEVELOPER_KEY", listener);
        return player;
    }
}

package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.VideoActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.model.Ad;
import flipboard.model.FeedItem;

/**
 * Plays videos: YouTube videos in the YouTube player when it is there, others (and YouTube without
 * it) as their page in {@link VideoActivity}.
 */
public final class VideoUtil {
    /** The request code of the YouTube player, the detail reader's, whose results it reads. */
    static final int REQUEST_CODE_VIDEO = 101;

    private VideoUtil() {
    }

    /**
     * Plays the item's video.
     *
     * @param sectionId the section the item is shown in
     * @param fromFeed  opened from a feed page rather than from inside an item
     */
    public static void playVideo(Activity activity, FeedItem item, String sectionId, boolean fromFeed) {
        // The video site URL is preferred over the source URL. With neither, there is nothing to
        // play and no activity starts.
        String url = item.videoSiteURL != null ? item.videoSiteURL : item.sourceURL;
        if (url == null) {
            return;
        }
        // The YouTube id is the "v" query parameter, e.g. a query "?v=abc" gives "abc". A URL
        // without it goes to VideoActivity even for YouTube.
        String videoId = Uri.parse(url).getQueryParameter("v");
        if ("youtube".equals(item.videoService) && videoId != null && YouTubeHelper.isAvailable()) {
            Intent intent = new Intent(activity, YouTubePlayerActivity.class);
            intent.putExtra("youtube_video_id", videoId);
            intent.putExtra("extra_current_item", item.id);
            intent.putExtra("sid", sectionId);
            // The player is told whether it was opened inside an item, which is the opposite of
            // fromFeed.
            intent.putExtra("fromInsideitem", !fromFeed);
            // Started for a result, so the caller receives REQUEST_CODE_VIDEO back.
            activity.startActivityForResult(intent, REQUEST_CODE_VIDEO);
        } else {
            activity.startActivity(videoIntent(activity, url));
        }
    }

    /**
     * Plays the video of an ad.
     */
    public static void openVideo(Context context, Ad.VideoInfo videoInfo) {
        // An ad without a video URL opens nothing.
        if (videoInfo.url != null) {
            context.startActivity(videoIntent(context, videoInfo.url));
        }
    }

    private static Intent videoIntent(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        // The page URL goes into the url parameter of an flvideo URI.
        intent.putExtra("uri", Uri.parse("flvideo://video?url=" + url));
        return intent;
    }
}

package flipboard.toolbox;

import android.net.Uri;

/**
 * Parts of web addresses.
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    /**
     * The host of the URL, or null if it has none.
     */
    public static String getHost(String url) {
        // A relative address such as "news/a" has no host and gives null.
        return url == null ? null : Uri.parse(url).getHost();
    }
}

package flipboard.io;

import java.io.File;

/**
 * The download cache's index entry for one url.
 */
final class CacheEntry extends CacheInfo {
    /**
     * The url whose download this file holds.
     */
    final String url;

    CacheEntry(DownloadManager manager, String url, long size, String contentType, String charset, int width, int height,
            File file) {
        super(size, contentType, charset, width, height, file);
        this.url = url;
    }
}

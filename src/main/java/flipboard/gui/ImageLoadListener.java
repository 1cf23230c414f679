package flipboard.gui;

import flipboard.io.CachedImage;
import flipboard.io.Download;

/**
 * Hears how an {@link FLImageView}'s image loads; set it with {@link FLImageView#setListener}.
 */
public interface ImageLoadListener {
    /** Every status change of the image's download. */
    void onDownloadStatus(Download.Status status);

    /** The download failed with no fallback left. */
    void onDownloadFailed();

    /** The image is shown; null when the view was recycled before it loaded. */
    void onImageLoaded(CachedImage image);
}

/*
 * Wraps one feed item for a widget together with its image URL and an avatar URL, taken from the
 * item's author or else from its first referrer, and counts how many of those downloads are still
 * outstanding. load requests both downloads, registers itself as their listener and waits on its
 * own monitor. It stops when the listener callback has counted every download as finished, when
 * the timeout passes or when the network drops. The static helpers report whether an image can be
 * used now and load an already downloaded image from the cache.
 */
package flipboard.widget;

import flipboard.io.BitmapLoaders;
import flipboard.io.CachedImage;
import flipboard.io.Download;
import flipboard.io.DownloadListener;
import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.model.FeedItem;

final class WidgetItem extends DownloadListener {
    final FeedItem item;
    final FeedItem referrer;
    final String imageUrl;
    final String avatarUrl;

    @Override
    public final void update(Object first, Object second, Object third) {
        onDownloadStatus(
                (Download) first,
                (Download.Status) second);
    }

    /**
     * Outstanding downloads, from 0 to 2. The constructor sets it and onDownloadStatus lowers it.
     * Nothing raises it again, so once both downloads have finished, later load calls return true
     * at once without requesting anything.
     */
    int pendingCount;

    WidgetItem(FeedItem feedItem) {
        this.item = feedItem;
        // The first referring item, used only as the fallback source of the avatar.
        this.referrer = feedItem.referredByItems != null && !feedItem.referredByItems.isEmpty() ? feedItem.referredByItems.get(0) : null;
        String url = feedItem.getImageUrl();
        if (url != null) {
            this.imageUrl = url;
            ++this.pendingCount;
        } else {
            this.imageUrl = null;
        }
        // The item's own author image is used only when the author also has a display name.
        if (feedItem.authorDisplayName != null && feedItem.authorImage != null) {
            this.avatarUrl = feedItem.authorImage.getSmallestUrl();
            ++this.pendingCount;
        } else if (this.referrer != null && this.referrer.authorImage != null) {
            this.avatarUrl = this.referrer.authorImage.getSmallestUrl();
            ++this.pendingCount;
        } else {
            this.avatarUrl = null;
        }
    }

    /**
     * When online and unrestricted, returns true without looking at the cache, since the image can
     * be fetched later. Otherwise only an image whose download is already ready counts, and the
     * download handle is released in every case.
     */
    static boolean isAvailable(String url) {
        boolean available;
        if (!NetworkManager.instance.isNetworkRestricted() && NetworkManager.instance.isConnected()) {
            available = true;
        } else {
            Download download = DownloadManager.instance.requestDownload(url, false, false);

            try {
                available = download.isReady();
            } finally {
                download.release();
            }
        }

        return available;
    }

    /**
     * Returns null for a null URL or a download that is not ready, releasing the handle in that
     * case. A ready download is handed to the bitmap loader instead.
     */
    static CachedImage loadCachedImage(String url) {
        CachedImage image = null;
        if (url != null) {
            Download download = DownloadManager.instance.requestDownload(url, false, false);
            if (download.isReady()) {
                image = BitmapLoaders.instance.load(download, false);
            } else {
                download.release();
            }
        }
        return image;
    }

    /**
     * Synchronized on the same monitor load waits on, so notify wakes it. Any status after
     * Loading, success or failure, counts as finished.
     */
    private synchronized void onDownloadStatus(Download download, Download.Status status) {
        FlipboardWidgetManager.log.debug("download status %s, %s", status, download.url);

        if (status.ordinal() > Download.Status.Loading.ordinal()) {
            --this.pendingCount;
            this.notify();
        }
    }

    /**
     * The lock is held for the whole call, and wait releases it so the callbacks can run. The
     * one-second wait bound lets the loop notice a timeout or a lost connection even without a
     * notify. A URL that was never requested counts as success, and both listeners and downloads
     * are released in finally.
     */
    synchronized final boolean load(long timeoutMillis) {
        boolean success = false;
        FlipboardWidgetManager.log.debug("load %s, count=%d, timeout=%,d", this.item.id, this.pendingCount, timeoutMillis);

        if (this.pendingCount == 0) {
            success = true;
        } else {
            this.setPriority(50);
            Download image = null;
            if (this.imageUrl != null) {
                image = DownloadManager.instance.requestDownload(this.imageUrl, true, false);
                image.addListener(this);
            }
            Download avatar = null;
            if (this.avatarUrl != null) {
                avatar = DownloadManager.instance.requestDownload(this.avatarUrl, true, false);
                avatar.addListener(this);
            }
            try {
                long failAt = System.currentTimeMillis() + timeoutMillis;
                while (this.pendingCount > 0 && System.currentTimeMillis() < failAt && NetworkManager.instance.isConnected()) {
                    FlipboardWidgetManager.log.debug("waiting for %s, count=%s", this.item.id, this.pendingCount);
                    FlipboardWidgetManager.log.debug("image download %s", image);
                    FlipboardWidgetManager.log.debug("avatar download %s", avatar);
                    this.wait(1000);
                }

                boolean imageSuccess = image == null || image.isReady();
                boolean avatarSuccess = avatar == null || avatar.isReady();
                success = imageSuccess && avatarSuccess;
            } catch (InterruptedException e) {
                // Treat interruption as failure.
                FlipboardWidgetManager.log.warning("%-e", e);
            } finally {
                if (image != null) {
                    image.removeListener(this);
                    image.release();
                }
                if (avatar != null) {
                    avatar.removeListener(this);
                    avatar.release();
                }
                FlipboardWidgetManager.log.debug("load done %s, count=%d", this.item.id, this.pendingCount);
            }
        }
        return success;
    }
}

package flipboard.io;

import flipboard.toolbox.Observer;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Counts the number of ready downloads and the byte count of the downloaded files. The counters keep climbing for
 * as long as the same counters are passed in.
 */
public final class DownloadStatusObserver implements Observer {

    public DownloadStatusObserver(DownloadManager manager, AtomicInteger readyCount, AtomicLong readyBytes) {
        this.manager = manager;
        this.readyCount = readyCount;
        this.readyBytes = readyBytes;
    }

    /**
     * A Failed, NotFound, Ready or Timeout status is final. At that point this observer detaches
     * and releases its reference, so it releases at most once per Download.
     */
    @Override
    public final void update(Object target, Object why, Object message) {
        Download download = (Download) target;
        Download.Status status = (Download.Status) why;

        boolean remove = status == Download.Status.Failed ||
                status == Download.Status.NotFound ||
                status == Download.Status.Ready ||
                status == Download.Status.Timeout;

        if (remove) {
            download.removeListener(this);
            download.release();
        }

        if (status == Download.Status.Ready) {
            if (readyCount != null) {
                readyCount.incrementAndGet();
            }
            if (readyBytes != null) {
                // Assumes a Ready download always has its cacheInfo set.
                readyBytes.addAndGet(download.cacheInfo.size);
            }
        }
    }

    final DownloadManager manager;
    final AtomicInteger readyCount;
    final AtomicLong readyBytes;
}

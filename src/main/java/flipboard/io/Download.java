package flipboard.io;

import flipboard.toolbox.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One url's download, shared by everyone who asked for it through
 * {@link DownloadManager#requestDownload} and counted by reference: each request adds one, each
 * {@link #release()} removes one, and the last release drops it from the manager. Listeners get
 * the download, its {@link Status} and its {@link CacheInfo} on every status change, and once on
 * being added, with the status it has then. Downloads order by priority, highest first, and then by
 * age, so the pending queue hands out the most wanted one first; the priority is the highest one of
 * the {@link DownloadListener}s attached.
 */
public final class Download implements Comparable<Download> {

    /**
     * The statuses in order: those from Ready on are final for one attempt.
     */
    public enum Status {
        /**
         * The order of the statuses matters: those from Ready on end an attempt.
         */
        Pending, Paused, Scheduled, Progress, Loading, Ready, Failed, NotFound, Timeout
    }

    private static final AtomicLong sequence = new AtomicLong();

    final DownloadManager manager;
    public final String url;
    /**
     * The status, progress and cacheInfo fields are volatile, since they are read on other threads
     * without a lock.
     */
    public volatile Status status = Status.Pending;
    /**
     * refCount is guarded by manager.downloadsByUrl.
     */
    public int refCount;
    public int priority;
    public volatile float progress;
    public volatile CacheInfo cacheInfo;
    /**
     * Creation order breaks ties in priority, so older downloads go first.
     */
    private final long order = sequence.incrementAndGet();
    private final List<Observer> listeners = new CopyOnWriteArrayList<>();

    Download(DownloadManager manager, String url) {
        this.manager = manager;
        this.url = url;
    }

    /**
     * Sets the status, and the cache info when one is given, and tells the listeners.
     */
    @SuppressWarnings("unchecked")
    public void setStatus(Status newStatus, CacheInfo info) {
        if (info != null) {
            // A null info keeps the last one, so listeners still get the file on a later status
            // change.
            cacheInfo = info;
        }
        status = newStatus;
        // The copy-on-write list lets a listener remove itself while being told.
        for (Observer listener : listeners) {
            listener.update(this, newStatus, cacheInfo);
        }
    }

    /**
     * The file is in the cache and can be read through {@link #cacheInfo}.
     */
    public boolean isReady() {
        return status == Status.Ready && cacheInfo != null;
    }

    /**
     * Nobody holds a reference any more, so the download is no longer wanted.
     */
    public boolean isCancelRequested() {
        synchronized (manager.downloadsByUrl) {
            return refCount <= 0;
        }
    }

    /**
     * Gives back one reference. The last one removes the download from the manager, so the next
     * request for the url starts a new one and the cached file may be purged.
     */
    public void release() {
        boolean last = false;
        synchronized (manager.downloadsByUrl) {
            if (refCount > 0) {
                refCount--;
                last = refCount == 0;
                // The mapping is removed only if it is still this download; a newer one for the
                // url may have replaced it.
                if (last && manager.downloadsByUrl.get(url) == this) {
                    manager.downloadsByUrl.remove(url);
                }
            } else {
                DownloadManager.downloadLog.warning("release of an unreferenced download: %s", url);
            }
        }
        if (last) {
            // The queue lock is taken after the map lock is left, so the two are never held
            // together here.
            synchronized (manager.pendingQueue) {
                manager.pendingQueue.remove(this);
            }
        }
    }

    /**
     * Adds a listener and tells it the current status at once. A {@link DownloadListener} also
     * lends its priority to the download while it is attached.
     */
    @SuppressWarnings("unchecked")
    public void addListener(Observer listener) {
        listeners.add(listener);
        if (listener instanceof DownloadListener) {
            ((DownloadListener) listener).downloads.add(this);
            updatePriority();
        }
        // A new listener is told the current status at once, outside any lock.
        listener.update(this, status, cacheInfo);
    }

    public void removeListener(Observer listener) {
        listeners.remove(listener);
        if (listener instanceof DownloadListener) {
            ((DownloadListener) listener).downloads.remove(this);
            updatePriority();
        }
    }

    /**
     * Takes the highest priority of the attached listeners and keeps the pending queue in order.
     * A paused download that may now run is scheduled, and so is a failed, missing or timed-out
     * one whose priority went up (a retry): priority 25 and up runs on any connection, lower ones
     * on wifi only.
     */
    void updatePriority() {
        int newPriority = 0;
        for (Observer listener : listeners) {
            if (listener instanceof DownloadListener) {
                newPriority = Math.max(newPriority, ((DownloadListener) listener).priority);
            }
        }
        boolean schedule = false;
        synchronized (manager.pendingQueue) {
            // The download is taken out before the priority changes and put back after, so the
            // queue orders it by the new value.
            boolean queued = manager.pendingQueue.remove(this);
            // "Raised" compares with the old priority, so only an increase retries a failed
            // download.
            boolean raised = newPriority > priority;
            priority = newPriority;
            if (queued) {
                manager.pendingQueue.add(this);
                // A worker that went idle because the head was below its bar may take it now.
                manager.pendingQueue.notifyAll();
            } else if ((status == Status.Paused || (raised && (status == Status.Failed || status == Status.NotFound || status == Status.Timeout)))
                    && refCount > 0 && NetworkManager.instance.isConnected()
                    && (priority >= 25 || NetworkManager.instance.isWifi())) {
                schedule = true;
            }
        }
        if (schedule) {
            // The status is set before queuing, so no worker takes a download still marked Paused
            // or Failed.
            setStatus(Status.Scheduled, null);
            synchronized (manager.pendingQueue) {
                manager.pendingQueue.add(this);
                manager.pendingQueue.notifyAll();
            }
        }
    }

    @Override
    public int compareTo(Download other) {
        if (priority != other.priority) {
            // A higher priority sorts first: 50 against 25 gives -1.
            return priority > other.priority ? -1 : 1;
        }
        // Equal priorities go oldest first; 0 comes only when a download is compared with itself.
        return order < other.order ? -1 : (order == other.order ? 0 : 1);
    }

    @Override
    public String toString() {
        return "Download[" + status + ", refs=" + refCount + ", priority=" + priority + ", " + url + "]";
    }
}

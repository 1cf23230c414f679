package flipboard.io;

import flipboard.toolbox.Observer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Listens to {@link Download}s through {@link Download#addListener}, with one callback,
 * {@code update(download, status, cacheInfo)}. While attached it lends its priority to the
 * download, so a higher one gets it fetched sooner and 25 or more lets it run off wifi.
 */
public abstract class DownloadListener implements Observer {
    /**
     * Volatile, so a new priority set on one thread is seen by other threads that read it without
     * a lock.
     */
    volatile int priority;
    /**
     * Copy-on-write, so the loop in setPriority never throws ConcurrentModificationException if
     * the list changes while it runs.
     */
    final List<Download> downloads = new CopyOnWriteArrayList<>();

    public DownloadListener() {
    }

    public DownloadListener(int priority) {
        this.priority = priority;
    }

    /**
     * Changes the priority, also of the downloads this listener is attached to.
     */
    public void setPriority(int priority) {
        this.priority = priority;
        for (Download download : downloads) {
            download.updatePriority();
        }
    }
}

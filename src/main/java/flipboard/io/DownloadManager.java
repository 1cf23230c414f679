/*
 * Owns the download cache: an access-ordered index of cached entries, the set of active Download
 * objects, and a sorted queue that eight DownloaderThread workers drain. requestDownload answers
 * from the index or queues a fetch, and workers write finished files into downloadsDir and add
 * them to the index. purgeIfOverLimit evicts least recently used entries held by no Download once
 * totalSize passes the limit. Network changes call pauseDownloads and resumeDownloads, which move
 * downloads between Scheduled and Paused, and database stays null until StartupThread assigns it.
 */
package flipboard.io;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import flipboard.analytics.UsageReporter;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ToolboxUtils;
import flipboard.toolbox.ViewUtils;
import flipboard.toolbox.usage.UsageEvent.EventAction;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public final class DownloadManager {
    public static final Log downloadLog = Log.getLog("downloads");

    /**
     * Set by the constructor before StartupThread starts, so the last constructed manager is the
     * one reachable here.
     */
    public static DownloadManager instance;

    final Context context;

    /**
     * Keyed by normalized URL and built access-ordered, so iteration runs from least to most
     * recently used. Its monitor guards the map, and the writers of totalSize and entryCount hold
     * it too.
     */
    final Map<String, CacheEntry> cacheEntries;

    public final File downloadsDir;
    /**
     * Parent of downloadsDir; workers write their .tmp files here before renaming them into
     * downloadsDir.
     */
    final File cacheDir;

    /**
     * In bytes, and never below 32 MB; see the constructor.
     */
    final long sizeLimit;

    /**
     * One Download per normalized URL; a URL present here keeps its cached file safe from
     * purgeToSize.
     */
    final Map<String, Download> downloadsByUrl;
    /**
     * Ordered by Download's own comparison. Idle workers wait on its monitor, and requestDownload
     * and resumeDownloads call notifyAll on it after queuing work.
     */
    final SortedSet<Download> pendingQueue;

    public long totalSize;
    public int entryCount;

    boolean stopped;

    SQLiteDatabase database;

    /**
     * Number of workers blocked on pendingQueue; it is changed under that lock and read only for
     * logStatus.
     */
    int waitingWorkers;

    /**
     * True from construction until StartupThread sets it from connectivity; pauseDownloads and
     * resumeDownloads flip it afterwards.
     */
    boolean paused;

    /**
     * Set by the idle worker that claims the next purge and cleared once that purge has run, so
     * only one worker purges at a time.
     */
    boolean cleanupPending;

    public DownloadManager(Context ctx) {
        super();

        this.context = ctx;
        // The stored preference names which cache directory to use. A NullPointerException while
        // resolving it is reported and treated like no directory, and the internal directory is
        // used instead.
        String cacheDirPathSaved = FlipboardManager.instance.prefs.getString("cache_location", "external");
        File dir = null;
        try {
            dir = ViewUtils.getCacheDirectory(context, cacheDirPathSaved);
        } catch (NullPointerException e) {
            FlipboardUtil.reportError(e, FlipboardUtil.ErrorSeverity.INFO, null);
        }
        if (dir == null) {
            dir = ViewUtils.getCacheDirectory(context, "internal");
        }
        this.cacheDir = dir;

        this.downloadsByUrl = new HashMap<String, Download>();
        this.pendingQueue = new TreeSet<Download>();

        // The preference ends in a two-letter unit that is cut off before parsing, so "128MB"
        // gives 128 and a limit of 134,217,728 bytes. Values below 32 are raised to 32, so "16MB"
        // yields 33,554,432 bytes, and a non-numeric value throws NumberFormatException.
        String cacheSizeSaved = FlipboardManager.instance.prefs.getString("cache_size", "128MB");
        this.sizeLimit = Math.max(32L, Long.valueOf(cacheSizeSaved.substring(0, cacheSizeSaved.length() - 2)))
                * 1024L * 1024L;

        instance = this;

        // Access order (third argument true) moves an entry to the end on every get and put.
        // Because purgeToSize walks from the front, it evicts least recently used entries first.
        this.cacheEntries = new LinkedHashMap<String, CacheEntry>(256, 1f, true);
        this.downloadsDir = new File(cacheDir, "downloads");

        // Downloads start paused; StartupThread sets the real state from connectivity when it
        // finishes.
        this.paused = true;

        Thread t = new StartupThread(this);
        t.start();
    }

    /**
     * Scans both the internal and the external cache directory regardless of the saved preference,
     * so leftover .tmp entries in either are removed.
     */
    Thread createCleanupThread() {
        File[] dirs = new File[] {
                ViewUtils.getCacheDirectory(this.context, "internal"),
                ViewUtils.getCacheDirectory(this.context, "external")
        };
        return new CacheCleanupThread(this, "cache-cleanup", dirs);
    }

    /**
     * Renaming the downloads directory to a ".tmp" name hides every cached file at once; the
     * cleanup thread deletes it later. When asked to, this waits for that deletion to finish.
     * The index starts over on an empty directory; the database rows go at the next start, which
     * no longer finds the key file.
     */
    public void clearCache(boolean synchronizedWithCacheCleanup) {
        Log.main.warning("clearing cache: %s", cacheDir);
        synchronized (cacheEntries) {
            // Done under the cacheEntries lock so no other thread updates the index or its totals
            // between the rename and the reset.
            downloadsDir.renameTo(new File(cacheDir, System.currentTimeMillis() + ".tmp"));
            downloadsDir.mkdir();
            cacheEntries.clear();
            totalSize = 0;
            entryCount = 0;
        }
        if (synchronizedWithCacheCleanup) {
            try {
                Thread cleanupThread = createCleanupThread();
                cleanupThread.start();
                cleanupThread.join();
            } catch (InterruptedException e) {
                Log.main.warning("%-e", e);
            }
        }
    }

    /**
     * Returns the shared Download for a URL, creating it on the first request, and adds one
     * reference per call even for an existing Download; a null URL returns null. elevated lets a
     * first request be queued off Wi-Fi, and low queues a fetch even when a cached copy exists.
     */
    public Download requestDownload(String url, boolean elevated, boolean low) {
        boolean ok = true;
        Download dl = null;

        if (url == null) {
            Log.main.error("DownloadManager trying to download a null url");
            UsageReporter.logEvent(EventAction.unwanted, "download_url_null");
            ok = false;
        }

        if (ok) {
            // Every map, and the worker's later request, uses this normalized form as the key.
            url = FlipboardUtil.normalizeUrl(url, false);
        }

        if (ok) {
            /*
             * If this is the first request for the url, make sure we have a Download for it. If it has already
             * been downloaded, set it to ready.
             */
            synchronized (downloadsByUrl) {
                dl = downloadsByUrl.get(url);
                if (dl == null) {
                    dl = new Download(this, url);
                    downloadsByUrl.put(url, dl);
                    synchronized (cacheEntries) {
                        // Nests cacheEntries inside downloadsByUrl here. The get also marks the
                        // entry as recently used in the access-ordered map.
                        dl.cacheInfo = cacheEntries.get(url);
                    }

                    if (!low && dl.cacheInfo != null) {
                        dl.status = Download.Status.Ready;
                    } else {
                        // Without a cached copy, or for a low request, the first request is queued
                        // on Wi-Fi or when low or elevated. Otherwise it waits as Paused until
                        // resumeDownloads reschedules it.
                        if (low || elevated || NetworkManager.instance.isWifi()) {
                            dl.status = Download.Status.Scheduled;

                            /*
                             * Now put the fresh request in the queue.
                             */
                            synchronized (pendingQueue) {
                                pendingQueue.add(dl);
                                // Wakes idle workers blocked on the queue so they can take the new
                                // download.
                                pendingQueue.notifyAll();
                            }
                        } else {
                            dl.status = Download.Status.Paused;
                        }
                    }
                }

                // Counted for every caller, including repeat requests; DownloadStatusObserver
                // balances it with release().
                dl.refCount++;
            }
        }
        return dl;
    }

    private boolean containsUrl(String url) {
        boolean result = false;
        synchronized (downloadsByUrl) {
            result = downloadsByUrl.containsKey(url);
        }
        return result;
    }

    /**
     * Purges only once totalSize exceeds sizeLimit, then aims below the limit. With the default
     * 134,217,728-byte limit, sizeLimit/3 is 44,739,242, the 2 MB term (2,097,152) is smaller, and
     * the goal becomes 132,120,576; with the 32 MB minimum limit the 2 MB term always wins.
     */
    void purgeIfOverLimit() {
        if (totalSize > sizeLimit) {
            long stopLimit = sizeLimit - Math.min(sizeLimit / 3, 2 * 1024 * 1024);
            purgeToSize(stopLimit);
        }
    }

    /**
     * Walks a snapshot of the index from least to most recently used and deletes each entry whose
     * URL has no Download, stopping once totalSize is at or below stopLimit or the snapshot runs
     * out. Entries with a Download are skipped, and a warning follows if the size still ends above
     * sizeLimit.
     */
    public void purgeToSize(long stopLimit) {
        long t = System.currentTimeMillis();
        int entriesDeleted = 0;
        long reclaimed = 0L;

        downloadLog.info("%s: purging %,d bytes", Thread.currentThread().getName(), totalSize - stopLimit);

        CacheEntry[] array;
        synchronized (cacheEntries) {
            // Copying under the lock lets the loop delete entries without iterating a map that
            // other threads change.
            array = cacheEntries.values().toArray(new CacheEntry[cacheEntries.size()]);
        }
        for (int i = 0; (i < array.length) && (totalSize > stopLimit); i++) {
            CacheEntry entry = array[i];
            String url = entry.url;

            if (!containsUrl(url)) {
                synchronized (cacheEntries) {
                    cacheEntries.remove(url);
                    long size = array[i].size;
                    // The database row and the file go while the lock is held, so the index, the
                    // totals and the disk change together.
                    deleteCachedFile(url, ToolboxUtils.sha1(url));

                    totalSize -= size;
                    entryCount--;
                    reclaimed += size;
                    entriesDeleted++;
                }

                downloadLog.debug("purge %s", url);
            }
        }

        t = System.currentTimeMillis() - t;
        downloadLog.info("%s: purged %d files, reclaimed=%d, size=%,d, goal=%,d, limit=%,d (%d%%) in %,dms",
                Thread.currentThread().getName(), entriesDeleted, reclaimed, totalSize, stopLimit, sizeLimit, totalSize
                        * 100 / sizeLimit, t);

        if (totalSize > sizeLimit) {
            downloadLog.warning("failed to purge enough, size=%,d, goal=%,d, limit=%,d, candidates=%d", totalSize, stopLimit,
                    sizeLimit, array.length);
        }
    }

    /**
     * Deletes the URL's row and its file in downloadsDir, reading the file size before deletion. A
     * row count other than one, or a database exception, is logged and reported, but the file is
     * still deleted.
     */
    private long deleteCachedFile(String url, String name) {
        File file = new File(downloadsDir, name);
        long size = file.length();

        try {
            if (database.delete("download", "url=?", new String[] {
                    url
            }) != 1) {
                downloadLog.warning("failed to delete %s from cache", url);
                UsageReporter.logEvent(EventAction.unwanted, "DownloadManager_cant_delete_url");
            }
        } catch (Exception e) {
            downloadLog.warning("failed to delete %s from cache, %s", url, e);
            UsageReporter.logEvent(EventAction.unwanted, "DownloadManager_cant_delete_url");
        }

        file.delete();

        return size;
    }

    /**
     * Registers for connectivity changes, where data says whether the device is connected and
     * param whether it is on Wi-Fi, then starts eight workers. downloader-0 also takes
     * low-priority work while on Wi-Fi, downloader-6 and downloader-7 work only on Wi-Fi, and
     * downloader-1 to downloader-5 take priority 25 and above on any network.
     */
    public synchronized void startDownloads() {
        NetworkManager.instance.addObserver(new Observer() {
            @Override
            public void update(Object observable, Object data, final Object param) {
                final Boolean connected = (Boolean) data;
                final Boolean wifi = (Boolean) param;
                if (connected) {
                    resumeDownloads(wifi);
                } else {
                    pauseDownloads();
                }
            }
        });
        if (paused) {
            downloadLog.info("download manager, starting paused");
        } else {
            downloadLog.info("starting downloads");
        }
        for (int i = 0; i < 8; i++) {
            DownloaderThread thread = new DownloaderThread(this, "downloader-" + i, i <= 0, i > 5);
            thread.start();
        }
    }

    /**
     * Keeps workers from taking queued work by emptying the queue, then marks the drained
     * downloads and every other Scheduled one Paused. notifyAll lets waiting workers recheck the
     * now empty queue.
     */
    public synchronized void pauseDownloads() {
        if (!paused) {
            downloadLog.info("pausing downloads");
            paused = true;

            ArrayList<Download> downloads = new ArrayList<Download>();
            /*
             * Empty the pending queue.
             */
            synchronized (pendingQueue) {
                downloads.addAll(pendingQueue);
                pendingQueue.clear();
                pendingQueue.notifyAll();
            }

            /*
             * Set all of the Scheduled downloads to Paused.
             */
            synchronized (downloadsByUrl) {
                for (Download d : downloadsByUrl.values()) {
                    switch (d.status) {
                    case Scheduled:
                        downloads.add(d);
                    }
                }
            }

            /*
             * Change the status outside the synchronized blocks.
             */
            for (Download d : downloads) {
                d.setStatus(Download.Status.Paused, null);
            }
        }
    }

    /**
     * The threshold is priority 25: on Wi-Fi everything qualifies, off Wi-Fi only priority 25 and
     * above. Scheduled downloads below it are paused and dequeued, while Failed, Timeout and
     * Paused ones that qualify are rescheduled and queued; other statuses are left alone. Example:
     * off Wi-Fi, a Paused download at priority 10 stays Paused and one at 30 returns to Scheduled.
     */
    synchronized void resumeDownloads(boolean wifi) {
        downloadLog.debug("resuming downloads, paused=%s, wifi=%s, count=%d", paused, wifi, downloadsByUrl.size());
        paused = false;
        int resumeCount = 0;

        synchronized (downloadsByUrl) {
            for (Download d : downloadsByUrl.values()) {
                switch (d.status) {
                case Scheduled:
                    if ((d.priority >= 25) || wifi) {
                        ;
                    } else {
                        d.setStatus(Download.Status.Paused, null);
                        synchronized (pendingQueue) {
                            pendingQueue.remove(d);
                        }
                    }
                    break;

                case Failed:
                case Timeout:
                case Paused: {
                    if ((d.priority >= 25) || wifi) {
                        d.setStatus(Download.Status.Scheduled, null);

                        synchronized (pendingQueue) {
                            pendingQueue.add(d);
                        }
                        resumeCount++;
                    }
                    break;
                }
                }
            }
        }

        downloadLog.debug("resuming %,d downloads", resumeCount);
        synchronized (pendingQueue) {
            // One wake-up after all changes lets idle workers see the requeued downloads.
            pendingQueue.notifyAll();
        }
    }

    /**
     * Logs a summary, then one line per Download in its sort order with status, references,
     * priority, cached size and image size, where -1 marks a Download with no cache entry. The
     * percentage is totalSize*100/sizeLimit, so 67,108,864 of 134,217,728 bytes prints 50%.
     */
    public synchronized void logStatus() {
        SortedSet<Download> all = new TreeSet<Download>();
        synchronized (downloadsByUrl) {
            all.addAll(downloadsByUrl.values());
        }

        Log.main.info("---- %,d downloads, %s, %,d pending, %,d idle, %d files, %,d/%,d KB (%d%%) ---",
                downloadsByUrl.size(), paused ? "paused" : "active", pendingQueue.size(), waitingWorkers, entryCount,
                totalSize / 1024L, sizeLimit / 1024L, totalSize * 100L / sizeLimit);

        int n = 0;
        for (Download dl : all) {
            CacheInfo info = dl.cacheInfo;
            long size = (info == null) ? -1 : info.size;

            Log.main.info("%5d: %10s, %4d, %5d, %,10d, %dx%d, %s\n", n++, dl.status, dl.refCount, dl.priority, size,
                    info == null ? -1 : info.getWidth(), info == null ? -1 : info.getHeight(), dl.url);
        }
    }

}

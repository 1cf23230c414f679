/*
 * Runs one download worker. It repeatedly takes the first queued Download it may handle and
 * fetches it into a timestamped .tmp file in cacheDir. It then renames the file into downloadsDir
 * under the URL's SHA-1, records the metadata in the database and the in-memory index, and sets
 * the Download Ready, with failures also reported through Download.setStatus. When no work fits
 * the thread, one idle worker at a time runs purgeIfOverLimit before blocking on the queue's
 * monitor; the loop ends when manager.stopped is set or a wait is interrupted.
 */
package flipboard.io;

import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Process;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import flipboard.toolbox.DeflateUtils;
import flipboard.toolbox.ToolboxUtils;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

final class DownloaderThread extends Thread {
    /**
     * preferWifi lowers the accepted priority to 0 while on Wi-Fi, and wifiOnly keeps the thread
     * idle off Wi-Fi; DownloadManager.startDownloads chooses both per thread.
     */
    DownloaderThread(DownloadManager manager, String name, boolean preferWifi, boolean wifiOnly) {
        super(name);

        this.manager = manager;
        this.preferWifi = preferWifi;
        this.wifiOnly = wifiOnly;
    }

    @Override
    public final void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // wantCleanup lets this thread ask for one purge per idle stretch. doCleanup carries a
        // granted request to the top of the next pass, where the purge runs outside the queue
        // lock.
        boolean wantCleanup = true;
        boolean doCleanup = false;
        long requestStart;
        long responseStart;

        try {
            while (!manager.stopped) {
                // Recomputed on every pass so a network change takes effect. Example: a priority
                // 10 download is taken only by a preferWifi thread while on Wi-Fi, and every other
                // case needs priority 25 or more.
                int minPriority = (preferWifi && NetworkManager.instance.isWifi()) ? 0 : 25;

                if (doCleanup) {
                    // Cleared even when no purge was needed, so another idle worker can claim the
                    // next one.
                    if (manager.totalSize > manager.sizeLimit) {
                        manager.purgeIfOverLimit();
                    }
                    doCleanup = false;
                    manager.cleanupPending = false;
                }

                Download dl = null;
                synchronized (manager.pendingQueue) {
                    // No usable work: the queue is empty, its head is below minPriority, or a
                    // Wi-Fi-only thread is off Wi-Fi. Only the head of the queue is examined.
                    if (manager.pendingQueue.isEmpty()
                            || (manager.pendingQueue.first().priority < minPriority)
                            || (wifiOnly && !NetworkManager.instance.isWifi())) {
                        // Only one thread at a time requests cleanup
                        if (wantCleanup && !manager.cleanupPending) {
                            doCleanup = true;
                            wantCleanup = false;
                            manager.cleanupPending = true;
                            // continue leaves the synchronized block, so the purge at the top of
                            // the loop runs without holding pendingQueue.
                            continue;
                        }

                        // Nothing to do, wait for work.
                        manager.waitingWorkers++;
                        // The timed wait lets the thread recheck the network after a second. If
                        // still nothing fits, it waits until a notifyAll on the queue, and an
                        // interrupt ends the thread through the outer catch.
                        manager.pendingQueue.wait(1000L);

                        if (manager.pendingQueue.isEmpty()
                                || (manager.pendingQueue.first().priority < minPriority)
                                || (wifiOnly && !NetworkManager.instance.isWifi())) {
                            DownloadManager.downloadLog.debug("%s: idle", Thread.currentThread().getName());
                            manager.pendingQueue.wait();
                        }
                        // Decremented after either wait, so the count covers only threads still
                        // blocked.
                        manager.waitingWorkers--;
                    } else {
                        // Removed while the lock is held, so no two workers take the same
                        // Download.
                        dl = manager.pendingQueue.first();
                        manager.pendingQueue.remove(dl);
                    }
                }

                if (dl != null) {
                    synchronized (dl) {
                        // A download that reached Ready, or a status declared after it, while it
                        // sat in the queue is skipped.
                        if (dl.status.ordinal() >= Download.Status.Ready.ordinal()) {
                            continue;
                        }
                    }

                    String threadName = Thread.currentThread().getName();
                    String url = dl.url;
                    String keyFileName = ToolboxUtils.sha1(url);
                    // The name combines the URL hash with the current time. The .tmp suffix lets
                    // CacheCleanupThread delete a leftover file found in a directory it scans.
                    File tmpFile = new File(manager.cacheDir, keyFileName + "." + System.currentTimeMillis()
                            + ".tmp");
                    long startTime = System.currentTimeMillis();
                    // Counts the bytes written to tmpFile. On success it becomes the stored
                    // content length, and a nonzero value after the loop means a partial file to
                    // delete.
                    long offset = 0;
                    long length = -1L;
                    long connectionTime = 0;


                    dl.setStatus(Download.Status.Loading, null);

                    // The loop repeats only through continue after an unusable 206 response; every
                    // other outcome, success or failure, reaches a break. tries 0, 1 and 2 make
                    // requests, and a fourth pass marks the download Failed.
                    int tries = 0;
                    while (true) {
                        try {
                            Response response;

                            /*
                             * If this is not the first attempt, check the download before retrying.
                             */
                            if (tries > 0) {
                                boolean requestedCanceled;
                                requestedCanceled = dl.isCancelRequested();
                                if (requestedCanceled) {
                                    dl.setStatus(Download.Status.Paused, null);
                                    synchronized (manager.pendingQueue) {
                                        manager.pendingQueue.add(dl);
                                        break;
                                    }
                                }
                            }

                            if (tries > 2) {
                                dl.setStatus(Download.Status.Failed, null);
                                break;
                            }

                            ++tries;

                            requestStart = System.currentTimeMillis();

                            Request.Builder requestBuilder = NetworkManager.instance.newRequestBuilder()
                                    .url(FlipboardUtil.normalizeUrl(url, false))
                                    .header("Content-Encoding", "deflate");

                            // Asks the server to resume after the bytes already in tmpFile.
                            if (offset > 0) {
                                DownloadManager.downloadLog.info("%s: partial get: %s, file=%s, offset=%,d",
                                        Thread.currentThread().getName(), url, tmpFile, tmpFile.length());
                                requestBuilder.header("Range", "bytes=" + offset + "-");
                            }

                            Request request = requestBuilder.build();
                            response = NetworkManager.instance.execute(request, false);
                            // Any status other than 200 or 206 is final: the partial file is
                            // dropped and the download is marked NotFound. The request and
                            // response are dumped when download logging is enabled.
                            if ((response.code() != 200) && (response.code() != 206)) {
                                DownloadManager.downloadLog.warning("%s: unexpected response: %s, url=%s, file=%s",
                                        threadName, response.message(), url, tmpFile);
                                tmpFile.delete();
                                offset = 0;
                                dl.setStatus(Download.Status.NotFound, null);

                                if (DownloadManager.downloadLog.enabled) {
                                    FlipboardUtil.dumpRequest(DownloadManager.downloadLog, request);
                                    FlipboardUtil.dumpResponse(DownloadManager.downloadLog, response);
                                }
                                response.body().close();

                                break;
                            }

                            /*
                             * Sanity checks on contentLength.
                             */
                            length = -1L;
                            // Without a Content-Length, length stays -1 and the truncation check
                            // below is skipped.
                            String clenText = response.header("Content-Length");
                            if (clenText != null) {
                                length = Integer.valueOf(clenText);
                                // The cap is 104,857,600 bytes; larger content is treated as
                                // NotFound without reading the body.
                                if (length > (100L * 1024L * 1024L)) {
                                    // filter content longer than 100MB
                                    DownloadManager.downloadLog.warning("%s: content too big: url=%s, clen=%,d",
                                            threadName, url, length);
                                    tmpFile.delete();
                                    offset = 0;
                                    dl.setStatus(Download.Status.NotFound, null);
                                    response.body().close();
                                    break;
                                }
                            }

                            responseStart = System.currentTimeMillis();
                            connectionTime = responseStart - requestStart;
                            if (connectionTime > 2000L) {
                                DownloadManager.downloadLog.warning("%s: connection took %,d ms, %s", threadName, connectionTime, dl);
                            }

                            // Mode "rw" creates tmpFile if it is missing and keeps its existing
                            // bytes, which a partial response continues.
                            RandomAccessFile file = new RandomAccessFile(tmpFile, "rw");
                            InputStream is;

                            try {
                                /*
                                 * Get the stream for the body of the response.
                                 */
                                if (response.code() == 206) {
                                    // A 206 reply must carry a Content-Range of the form "bytes
                                    // start-end/total". start is parsed from after the
                                    // six-character "bytes " prefix up to the hyphen, so "bytes
                                    // 500-999/1000" gives 500. A missing or malformed header, or a
                                    // start beyond what tmpFile holds, discards the file and
                                    // retries from zero.
                                    String range = response.header("Content-Range");
                                    if (range == null) {
                                        DownloadManager.downloadLog
                                                .warning("%s: invalid partial response: no Content-Range header, url=%s, file=%s",
                                                        threadName, url, tmpFile);
                                        tmpFile.delete();
                                        offset = 0;
                                        file.close();
                                        response.body().close();
                                        continue;
                                    } else {
                                        if ((range == null) || (!range.startsWith("bytes "))) {
                                            DownloadManager.downloadLog.warning(
                                                    "%s: invalid partial response: %s, url=%s, file=%s", threadName,
                                                    range, url, tmpFile);
                                            tmpFile.delete();
                                            offset = 0;
                                            file.close();
                                            response.body().close();
                                            continue;
                                        }
                                        int hyphenIndex = range.indexOf('-');
                                        if (hyphenIndex < 0) {
                                            DownloadManager.downloadLog.warning(
                                                    "%s: invalid partial response: %s, url=%s, file=%s", threadName,
                                                    range, url, tmpFile);
                                            tmpFile.delete();
                                            offset = 0;
                                            file.close();
                                            response.body().close();
                                            continue;
                                        }
                                        int rangeOffset = Integer.valueOf(range.substring(6, hyphenIndex));
                                        if (rangeOffset > tmpFile.length()) {
                                            DownloadManager.downloadLog.warning(
                                                    "%s: invalid partial response: %s, url=%s, file=%s", threadName,
                                                    range, url, tmpFile);
                                            tmpFile.delete();
                                            offset = 0;
                                            file.close();
                                            response.body().close();
                                            continue;
                                        }
                                        // Writing resumes at the server's start and overwrites any
                                        // bytes past it. Example: tmpFile holds 800 bytes and the
                                        // range starts at 500, so writing begins at 500.
                                        offset = rangeOffset;
                                        file.seek(offset);
                                    }
                                    is = NetworkManager.instance.getInputStream(response);
                                } else {
                                    // A full 200 reply to a range request restarts the file from
                                    // zero.
                                    if ((response.code() == 200) && (offset > 0)) {
                                        // ignoring Range header
                                        file.setLength(0);
                                        offset = 0;
                                    }
                                    is = NetworkManager.instance.getInputStream(response);
                                }
                            } catch (Throwable t) {
                                file.close();
                                response.body().close();
                                throw t;
                            }

                            long received = 0;
                            try {
                                byte[] buffer = new byte[4096];
                                int read = 0;
                                // received counts only this response's bytes, while offset follows
                                // the file position. Every chunk updates progress and fires a
                                // Progress status with the current cacheInfo.
                                while ((read = is.read(buffer, 0, buffer.length)) > 0) {
                                    received += read;
                                    dl.progress = (float) received / length;
                                    dl.setStatus(Download.Status.Progress, dl.cacheInfo);
                                    // A failed write triggers a purge and one more write of the
                                    // same chunk. A second failure leaves the loop as an
                                    // IOException and marks the download Failed.
                                    try {
                                        file.write(buffer, 0, read);
                                    } catch (IOException x) {
                                        /*
                                         * On a write failure, purge the cache and try once more.
                                         */
                                        DownloadManager.downloadLog.warning("%-e", x);

                                        manager.purgeIfOverLimit();
                                        /*
                                         * Give it one more shot.
                                         */
                                        file.write(buffer, 0, read);
                                    }
                                    offset += read;
                                }
                            } finally {
                                // Nested so the file is closed even if closing the stream throws.
                                try {
                                    is.close();
                                } finally {
                                    file.close();
                                }
                            }

                            /*
                             * Fail if fewer bytes arrived than the Content-Length announced.
                             */
                            if ((length > 0L) && (offset < length)) {
                                DownloadManager.downloadLog.warning(
                                        "%s: data truncated: url=%s, file=%s, clen=%,d,  offset=%,d", threadName, url,
                                        tmpFile, length, offset);
                                dl.setStatus(Download.Status.Failed, null);
                                break;
                            }

                            /*
                             * Done fetching it, figure out the metadata.
                             */
                            long now = System.currentTimeMillis();
                            // The default lifetime is seven days, 604,800,000 ms, kept unless an
                            // Expires header parses.
                            long expires = now + (7 * 24 * 60 * 60 * 1000);

                            String contentType = response.header("Content-Type");
                            String charset = "";

                            // Parameters are split off at the first semicolon, so "text/html;
                            // charset=UTF-8" gives contentType "text/html" and charset "UTF-8".
                            // The charset runs to the end of the header and is looked for only
                            // when a semicolon exists.
                            if (contentType != null) {
                                int semiPlace = contentType.indexOf(';');
                                if (semiPlace >= 0) {
                                    int charsetPlace = contentType.indexOf("charset=");
                                    if (charsetPlace >= 0) {
                                        charset = contentType.substring(charsetPlace + 8);
                                    }
                                    contentType = contentType.substring(0, semiPlace).trim();
                                }
                            }

                            String expiresHeader = response.header("Expires");
                            if (expiresHeader != null) {
                                try {
                                    // HTTP date format, e.g. "Sun, 06 Nov 1994 08:49:37 GMT"; a
                                    // parse failure keeps the 7-day default.
                                    expires = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US).parse(expiresHeader).getTime();
                                } catch (ParseException e) {
                                }
                            }

                            // A missing or generic binary type is guessed from the file and the
                            // URL's suffix; the result may still be null.
                            if ((contentType == null) || contentType.endsWith("/octet-stream")) {
                                String suffix = DeflateUtils.getSuffix(url);
                                contentType = DeflateUtils.guessContentType(tmpFile, suffix);
                                if (contentType != null) {
                                    DownloadManager.downloadLog.warning("guessed contentType=%s from sufix %s",
                                            contentType, suffix);
                                } else {
                                    DownloadManager.downloadLog.warning("could not guess contentType, %s", url);
                                }
                            }

                            int imageWidth = -1;
                            int imageHeight = -1;
                            // inJustDecodeBounds reads only the dimensions without building a
                            // bitmap; -1 stays for any size the decoder could not find.
                            if (contentType != null && contentType.startsWith("image/")) {
                                // try to record image size
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(tmpFile.getAbsolutePath(), options);
                                if (options.outWidth > 0) {
                                    imageWidth = options.outWidth;
                                }
                                if (options.outHeight > 0) {
                                    imageHeight = options.outHeight;
                                }
                            }

                            // The final name is the URL's SHA-1, so a new download of the same URL
                            // replaces the previous file.
                            File cacheFile = new File(manager.downloadsDir, keyFileName);
                            tmpFile.renameTo(cacheFile);

                            /*
                             * Record the entry in the database.
                             */
                            String time = String.valueOf(now / 1000L);
                            // The INSERT goes through rawQuery, and moving the cursor makes it run
                            // before the cursor is closed. OR REPLACE overwrites any earlier row,
                            // since url is the primary key.
                            Cursor cursor = manager.database.rawQuery(
                                    "INSERT OR REPLACE INTO download (url,touched,downloaded,expires,contentLength,contentType,charset,location,width,height) VALUES (?,?,?,?,?,?,?,?,?,?)",
                                    new String[] {
                                            url, time, time, String.valueOf(expires / 1000L),
                                            String.valueOf(offset), contentType, charset, keyFileName,
                                            String.valueOf(imageWidth), String.valueOf(imageHeight)
                                    });
                            try {
                                cursor.moveToFirst();
                            } finally {
                                cursor.close();
                            }

                            // The index and totals change under the cacheEntries lock, as with the
                            // other writers.
                            CacheEntry entry = new CacheEntry(manager, url, offset, contentType, charset, imageWidth, imageHeight, cacheFile);
                            synchronized (manager.cacheEntries) {
                                manager.cacheEntries.put(url, entry);
                                manager.entryCount++;
                                manager.totalSize += offset;
                            }

                            now = System.currentTimeMillis() - startTime;
                            // Bytes per second over the whole attempt sequence; 500,000 bytes in
                            // 2,000 ms gives 250,000.
                            long rate = (now > 0L) ? (received * 1000L / now) : 0L;

                            DownloadManager.downloadLog.debug("%s: fetched %s, %,d bytes in %,dms at %,d bytes/sec",
                                    Thread.currentThread().getName(), url, received, now, rate);

                            dl.setStatus(Download.Status.Ready, entry);
                            // Set to zero so the code after the loop does not delete anything for
                            // a finished download.
                            offset = 0;
                        } catch (NetworkManager.NoNetworkException e) {
                            DownloadManager.downloadLog.info("no network: %s", dl);
                            dl.setStatus(Download.Status.Paused, null);
                        } catch (SocketTimeoutException e) {
                            DownloadManager.downloadLog.info("timeout: %s", dl);
                            dl.setStatus(Download.Status.Timeout, null);
                        } catch (UnknownHostException e) {
                            DownloadManager.downloadLog.info("unknown host: %s", dl);
                            dl.setStatus(Download.Status.Failed, null);
                        } catch (IOException x) {
                            DownloadManager.downloadLog.info("i/o error: %s", dl);
                            dl.setStatus(Download.Status.Failed, null);
                        } catch (Throwable x) {
                            Log.main.warning("%-e", x);
                            dl.setStatus(Download.Status.Failed, null);
                        }
                        break;
                    }

                    // A failure after data was written leaves a partial tmpFile, which is deleted
                    // here; each new attempt uses a fresh file name.
                    if (offset != 0) {
                        tmpFile.delete();
                    }

                    // Having done work, the thread may request a purge again the next time it runs
                    // out of work.
                    wantCleanup = true;
                }
            }
        } catch (InterruptedException e) {
            // Raised by the queue waits, and it ends the worker.
            Log.main.warning("%-e", e);
        }
    }

    private final DownloadManager manager;
    final boolean preferWifi;
    final boolean wifiOnly;
}

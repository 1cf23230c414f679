/*
 * Prepares the download cache in the background after DownloadManager is built. It opens the
 * database, rebuilds the in-memory index and size totals from its rows, and checks them against
 * the directory through a key file: the row with the lowest touched value names an empty file in
 * downloadsDir. If the database is empty, that file is gone or loading throws, every row and index
 * entry is dropped, the directory is renamed aside and a new key file is recorded. It then starts
 * the .tmp cleanup, purges on memory levels above 75 and sets paused from current connectivity.
 */
package flipboard.io;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import flipboard.app.FlipboardApplication;
import flipboard.toolbox.Observer;
import flipboard.toolbox.ToolboxUtils;
import flipboard.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

final class StartupThread extends Thread {

    StartupThread(DownloadManager manager) {
        super();

        this.manager = manager;
    }

    @Override public final void run() {
        try {
            // A SQLiteException on the first open is followed by one more attempt; a second
            // failure ends this thread.
            manager.database = new DownloadDatabaseHelper(manager, manager.context, "downloads-v1.db").getWritableDatabase();
        } catch (SQLiteException e) {
            manager.database = new DownloadDatabaseHelper(manager, manager.context, "downloads-v1.db").getWritableDatabase();
        }

        /*
         * Load the current state of the cache directory into memory.
         */
        boolean mismatch = false;
        Cursor cursor;
        // Ordering by touched puts the key file row first, because it is stored with touched 0
        // while downloads store the current time in seconds.
        cursor = manager.database.rawQuery(
                "SELECT url,downloaded,expires,contentLength,contentType,charset,location,width,height FROM download ORDER BY touched",
                null);
        try {
            if (cursor.moveToNext()) {

                try {
                    // Column 6 is location, the file name inside downloadsDir.
                    File keyFile = new File(manager.downloadsDir, cursor.getString(6));
                    DownloadManager.downloadLog.debug("cache keyfile: %s, exists=%s, canread=%s", keyFile, keyFile.exists(),
                            keyFile.canRead());

                    if (!keyFile.exists()) {
                        mismatch = true;
                        DownloadManager.downloadLog.debug("mismatch, key file does not exists: %s", keyFile);
                    } else {

                        /*
                         * Fill the cacheEntries with what we have in the DB. The first row is the key file, so
                         * the loop starts with the next one.
                         */
                        synchronized (manager.cacheEntries) {
                            while (cursor.moveToNext()) {
                                String url = cursor.getString(0);
                                long downloadDate = cursor.getLong(1);
                                long expirationDate = cursor.getLong(2);
                                long size = cursor.getLong(3);
                                String contentType = cursor.getString(4);
                                String charset = cursor.getString(5);
                                String location = cursor.getString(6);
                                final int width = cursor.getInt(7);
                                final int height = cursor.getInt(8);
                                File file = new File(manager.downloadsDir, location);

                                // The totals come from the stored contentLength values, not from
                                // the files on disk.
                                manager.totalSize += size;
                                manager.entryCount++;

                                manager.cacheEntries.put(url, new CacheEntry(manager, url, size, contentType, charset, width, height, file));
                            }
                        }
                    }
                } catch (Exception e) {
                    DownloadManager.downloadLog.debug("mismatch, something went wrong %-E", e);
                    mismatch = true;
                }
            } else {
                mismatch = true;
                DownloadManager.downloadLog.info("mismatch, database is emtpy");
            }
        } finally {
            cursor.close();
        }

        /*
         * If the cache is in a bad state (i.e. we can't find the file or we have mismatch for any other reason), delete
         * everything.
         */
        if (mismatch) {
            Log.main.warning("new cache directory: %s", manager.downloadsDir);
            int deletedCount = manager.database.delete("download", "", new String[0]);
            DownloadManager.downloadLog.debug("deleted %,d cache entries", deletedCount);
            // Rows loaded before a failure go from memory too.
            synchronized (manager.cacheEntries) {
                manager.cacheEntries.clear();
                manager.totalSize = 0;
                manager.entryCount = 0;
            }

            // Renaming to a timestamped .tmp name moves all old files aside at once. The cleanup
            // thread started below deletes them if cacheDir is one of the directories it scans.
            manager.downloadsDir.renameTo(new File(manager.cacheDir, System.currentTimeMillis() + ".tmp"));
            //noinspection ResultOfMethodCallIgnored
            manager.downloadsDir.mkdir();

            /*
             * Record a fresh key file in the database and create it.
             */
            String keyFileName = UUID.randomUUID().toString();
            String name = ToolboxUtils.sha1(keyFileName);
            cursor = manager.database
                    .rawQuery("INSERT INTO download (url,touched,location) VALUES (?,?,?)", new String[] {
                            keyFileName, "0", name
                    });
            try {
                cursor.moveToFirst();
            } finally {
                cursor.close();
            }

            try {
                //noinspection ResultOfMethodCallIgnored
                new File(manager.downloadsDir, name).createNewFile();
                DownloadManager.downloadLog.debug("key file is %s/%s", manager.downloadsDir, name);
            } catch (IOException e) {
                Log.main.error("could not create: %s", new File(manager.downloadsDir, name));
            }
        }

        Thread cleanupThread = manager.createCleanupThread();
        cleanupThread.start();

        DownloadManager.downloadLog.debug("download cache count=%,d, size=%,d, limit=%,d", manager.entryCount, manager.totalSize,
                manager.sizeLimit);

        // Memory reports above level 75 trigger a purge, which still removes nothing while
        // totalSize is within the limit.
        FlipboardApplication.instance.addMemoryObserver(new Observer() {
            @Override public void update(Object observable, Object arg, Object param) {
                int level = (Integer) arg;
                if (level > 75) {
                    manager.purgeIfOverLimit();
                }
            }
        });

        // Until here the manager stays paused, as set in its constructor.
        manager.paused = !NetworkManager.instance.isConnected();
    }

    private final DownloadManager manager;
}

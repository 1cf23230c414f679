/*
 * Deletes every entry whose name ends in ".tmp" from a fixed set of directories on a
 * background-priority thread, removing directories depth-first, then logs how many files and
 * directories went and how long it took. DownloadManager builds it through createCleanupThread.
 * StartupThread starts it after loading the cache, and clearCache can start it and wait for it.
 */
package flipboard.io;

import android.os.Process;

import java.io.File;

final class CacheCleanupThread extends Thread {

    CacheCleanupThread(DownloadManager manager, String name, File[] dirs) {
        super(name);
        this.manager = manager;
        this.dirs = dirs;
    }

    @Override
    public final void run() {
        long startTime = System.currentTimeMillis();
        // Lowered so the scan does not compete with foreground work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        /*
         * Delete leftover temporary files and directories.
         */
        for (File dir : dirs) {
            // Null entries in dirs are skipped, and a directory that list() cannot read yields
            // null and is skipped too.
            if (dir != null) {
                String fileList[] = dir.list();
                if (fileList != null) {
                    for (String file : fileList) {
                        if (file.endsWith(".tmp")) {
                            deleteTmp(dir, file);
                        }
                    }
                }
            }
        }
        long endTime = System.currentTimeMillis();
        DownloadManager.downloadLog.debug("deleted %,d files for cache cleanup in %,dms", deletedCount,
                endTime - startTime);
    }

    /**
     * Deletes a directory's children before the directory itself, because File.delete fails on a
     * non-empty directory. Each successful delete, of a file or a directory, adds one to
     * deletedCount.
     */
    private void deleteTmp(File dir, String name) {
        File file = new File(dir, name);

        if (file.isDirectory()) {
            String contents[] = file.list();
            // list() can return null if the directory cannot be read; its contents are then skipped.
            if (contents != null) {
                for (String n : contents) {
                    deleteTmp(file, n);
                }
            }
        }
        if (file.delete()) {
            deletedCount++;
        }
    }

    int deletedCount;
    final DownloadManager manager;
    final File[] dirs;
}

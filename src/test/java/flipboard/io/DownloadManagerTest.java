/*
 * Checks the download cache as the app's image views and widget use it. Image views placed on a
 * page inside an activity load URLs through DownloadManager.instance, and fetch polls a requested
 * Download until it is ready. restart builds a second DownloadManager over the same directories to
 * show that entries survive. The tests then purge or clear the cache and check entry counts, total
 * size and the file for each URL, which is named by ToolboxUtils.sha1 of the URL under
 * downloadsDir.
 */
package flipboard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import flipboard.app.TestApplication;
import flipboard.gui.FLBitmapView;
import flipboard.gui.FLImageView;
import flipboard.gui.UrlDrawable;
import flipboard.toolbox.ToolboxUtils;

/**
 * Loads the stub server's pictures through the download cache, as the image views do, and runs
 * the cache across a restart of the app.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static String image(String name) {
        // Builds URLs under the stub server's images path.
        return TestApplication.server.baseUrl() + "images/" + name;
    }

    /**
     * An image view on a page in front, as the flip view tells its pages.
     */
    private static FLImageView showImage(FrameLayout page, String url, String fallbackUrl) {
        FLImageView view = new FLImageView(page.getContext());
        // A fixed 200 by 120 size gives the view room to lay out its picture.
        page.addView(view, new FrameLayout.LayoutParams(200, 120));
        view.onFlipStateChanged(true, 0);
        // The second and third arguments are passed as null. The last one is the URL tried when
        // the first fails.
        view.loadImage(url, null, null, fallbackUrl);
        return view;
    }

    private static boolean showsImage(FLImageView view) {
        // The view's first child is the bitmap view that holds the decoded picture.
        return ((FLBitmapView) view.getChildAt(0)).hasImage();
    }

    @Test
    public void imageViewsFetchIntoTheCacheAndShowTheImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout page = new FrameLayout(activity);
        activity.setContentView(page);
        // Lays the empty page out before any image view is added.
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = DownloadManager.instance;

        FLImageView first = showImage(page, image("green.png"), null);
        TestApplication.settle();
        assertTrue(showsImage(first));
        assertEquals(1, downloads.entryCount);
        // With a single entry, the total size equals the length of that one file on disk.
        assertEquals(new File(downloads.downloadsDir, ToolboxUtils.sha1(image("green.png"))).length(), downloads.totalSize);

        // The same picture again comes from the cache; a missing one falls back to its other url.
        FLImageView second = showImage(page, image("green.png"), null);
        FLImageView missing = showImage(page, image("missing.png"), image("blue.png"));
        UrlDrawable drawable = new UrlDrawable(image("green.png"));
        TestApplication.settle();
        assertTrue(showsImage(second));
        assertTrue(showsImage(missing));
        // Two entries: green.png once, with the second view served from the cache, and blue.png as
        // the fallback. missing.png adds none.
        assertEquals(2, downloads.entryCount);
        // The drawable for the cached green picture reports its width as 64.
        assertEquals(64, drawable.getIntrinsicWidth());
    }

    /**
     * Fetches as the widget's items do: an elevated request that a listener of priority 50 waits
     * on.
     */
    private static Download fetch(DownloadManager manager, String url) throws InterruptedException {
        // The first flag makes the request elevated, as the widget's items ask.
        Download download = manager.requestDownload(url, true, false);
        download.addListener(new DownloadListener(50) {
            @Override
            public void update(Object download, Object status, Object info) {
            }
        });
        // Polls up to 100 times at 100 ms, ten seconds at most, until the status ordinal reaches
        // Ready. It returns even if the download never got there, and callers assert isReady
        // themselves.
        for (int i = 0; i < 100 && download.status.ordinal() < Download.Status.Ready.ordinal(); i++) {
            Thread.sleep(100);
        }
        return download;
    }

    /**
     * A new start of the app's download cache on the same files.
     */
    private static DownloadManager restart() throws InterruptedException {
        // Built on the same application, so it uses the same cache files as the instance.
        DownloadManager manager = new DownloadManager(RuntimeEnvironment.getApplication());
        manager.startDownloads();
        // Waits up to ten seconds for startup to clear the paused flag.
        for (int i = 0; i < 100 && manager.paused; i++) {
            Thread.sleep(100);
        }
        return manager;
    }

    @Test
    public void cacheOutlivesARestartUntilPurgedOrCleared() throws Exception {
        Download download = fetch(DownloadManager.instance, image("orange.png"));
        assertTrue(download.isReady());
        // Releases the download before the restart.
        download.release();

        DownloadManager restarted = restart();
        // A plain request that is ready at once, with no polling, shows that the entry was read
        // back from disk.
        Download cached = restarted.requestDownload(image("orange.png"), false, false);
        assertTrue(cached.isReady());
        assertEquals(1, restarted.entryCount);
        cached.release();

        // A target size of zero purges every entry, so both the total size and the file go.
        restarted.purgeToSize(0);
        assertEquals(0, restarted.totalSize);
        assertFalse(new File(restarted.downloadsDir, ToolboxUtils.sha1(image("orange.png"))).exists());
        // A restart after the purge finds no entry for the picture.
        Download purged = restart().requestDownload(image("orange.png"), false, false);
        assertFalse(purged.isReady());

        // A cache whose files went away is started over; clearing takes the files away.
        assertTrue(fetch(DownloadManager.instance, image("blue.png")).isReady());
        DownloadManager.instance.clearCache(true);
        assertEquals(0, DownloadManager.instance.downloadsDir.list().length);
        // Clearing leaves no temporary files behind in the cache directory.
        for (String name : DownloadManager.instance.cacheDir.list()) {
            assertFalse(name.endsWith(".tmp"));
        }
        DownloadManager fresh = restart();
        assertEquals(0, fresh.entryCount);
        assertFalse(fresh.requestDownload(image("blue.png"), false, false).isReady());
    }

    @Test
    public void aClearedCacheFetchesItsFilesAgain() throws Exception {
        fetch(DownloadManager.instance, image("green.png")).release();
        DownloadManager.instance.clearCache(true);
        // Clearing resets the counters of the running instance, not just the files on disk.
        assertEquals(0, DownloadManager.instance.entryCount);
        assertEquals(0, DownloadManager.instance.totalSize);

        // The same URL is fetched again into a new file with the same name.
        Download again = fetch(DownloadManager.instance, image("green.png"));
        assertTrue(again.isReady());
        assertTrue(new File(DownloadManager.instance.downloadsDir, ToolboxUtils.sha1(image("green.png"))).exists());
    }
}

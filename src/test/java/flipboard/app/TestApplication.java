package flipboard.app;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.ThreadPoolExecutor;

import com.squareup.okhttp.Dispatcher;

import flipboard.io.DownloadManager;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.stubserver.StubServer;
import flipboard.toolbox.AppStateHelper;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app as the tests and the start runner run it (robolectric.properties names it): before the
 * app starts, the stub server runs on the data folder ({@code -Dstart.data}, default stubs/data)
 * and the server setting points at it; {@code -Dstart.uid=UID} starts as that returning user. One
 * server serves the whole run, so what it keeps carries over from test to test.
 */
public class TestApplication extends FlipboardApplication {
    public static StubServer server;

    @Override
    public void onCreate() {
        // Only the first application of the run starts the server; later ones reuse it along with
        // what it keeps.
        if (server == null) {
            try {
                server = StubServer.start(new File(System.getProperty("start.data", "stubs/data")));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        // commit() writes synchronously, so the server address is stored before super.onCreate()
        // runs.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("server_baseurl", server.baseUrl()).commit();
        String uid = System.getProperty("start.uid");
        // An empty uid counts as unset.
        if (uid != null && !uid.isEmpty()) {
            getSharedPreferences("uid-prefs", Context.MODE_PRIVATE).edit().putString("uid", uid).commit();
        }
        try {
            // The app-state helper is one per process, and the tests share a process: each test's
            // application gets a helper of its own, as the app started in a process of its own would.
            Field helper = AppStateHelper.class.getDeclaredField("instance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        // This call runs last, after the preferences are written and the helper is cleared.
        super.onCreate();
    }

    /**
     * Lets background work (the stub server's replies) arrive and the main looper run it: three
     * seconds, and then, on a slow machine, up to half a minute more while the app still has a
     * request, a download or a background task running, or the server answered in the last half
     * second.
     */
    public static void settle() {
        // Example: started at t, the loop runs at least until t+3000 and never past t+33000.
        long quiet = System.currentTimeMillis() + 3000;
        long latest = quiet + 30000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        } while (System.currentTimeMillis() < quiet || busy() && System.currentTimeMillis() < latest);
        // A last idle runs whatever arrived during the final sleep.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        // Before the app has made its managers there is nothing to wait for.
        if (FlipboardManager.instance == null || NetworkManager.instance == null) {
            return false;
        }
        Dispatcher calls = NetworkManager.instance.httpClient.getDispatcher();
        try {
            Field field = FlipboardManager.class.getDeclaredField("background");
            field.setAccessible(true);
            ThreadPoolExecutor background = (ThreadPoolExecutor) field.get(FlipboardManager.instance);
            // The download manager's eight threads each count themselves while they wait for work.
            Field waiting = DownloadManager.class.getDeclaredField("waitingWorkers");
            waiting.setAccessible(true);
            // Fewer than eight waiting means at least one worker is on a download.
            boolean downloading = DownloadManager.instance != null && waiting.getInt(DownloadManager.instance) < 8;
            // busy(500) covers a server reply in the last half second that the app has not yet
            // acted on.
            return downloading || server.busy(500) || calls.getRunningCallCount() + calls.getQueuedCallCount() + background.getActiveCount() + background.getQueue().size() > 0;
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

/*
 * Tests that error reports which cannot be sent, because the device is offline or the connection
 * is refused, are written to sentry-events.json in the app's files directory, one per line. When a
 * connectivity broadcast reports the network again, they are sent and the file is removed. Each
 * test first replaces the process-wide reporter so that only a fresh one reacts. Events are read
 * from the test server's sentryEvents list. A second test checks that sending a report returns its
 * HTTP connection to the shared pool.
 */
package flipboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.JsonNode;
import com.squareup.okhttp.ConnectionPool;
import com.squareup.okhttp.HttpUrl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.TestApplication;
import flipboard.io.NetworkManager;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SentryReporterTest {
    private Context app;
    private ConnectivityManager connectivity;
    private File cache;

    /**
     * The reporter is made once per process; this test's app is a new process, so it gets a new one.
     * One this app's start already made stops listening, so that it sends nothing twice.
     */
    @Before
    public void startReporterForThisApp() throws Exception {
        // The private static instance is cleared through reflection, because getInstance would
        // otherwise return the reporter made at app start.
        Field instance = SentryReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        if (instance.get(null) != null) {
            NetworkManager.instance.removeObserver((SentryReporter) instance.get(null));
        }
        instance.set(null, null);
        SentryReporter.getInstance();
        app = RuntimeEnvironment.getApplication();
        connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        cache = new File(app.getFilesDir(), "sentry-events.json");
        // Lets any work started when the reporter was made finish before a test begins reporting.
        TestApplication.settle();
    }

    @Test
    public void errorReportsAreKeptWhileOfflineOrRefusedAndSentWhenTheNetworkReturns() throws Exception {
        String tag = FlipboardManager.instance.udid;
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        assertTrue(config.SentryEnabled);
        String dsn = config.SentryDsn;
        NetworkInfo network = connectivity.getActiveNetworkInfo();

        // The first report is made with no network. The second is made online, but its DSN port
        // has no listener, so the connection is refused. Both must end up in the cache.
        setNetwork(null);
        FlipboardUtil.reportError(new IllegalStateException("offline " + tag), FlipboardUtil.ErrorSeverity.WARNING, "first");
        setNetwork(network);
        // Only the port of the DSN changes, so the host and path stay the same as the real
        // endpoint's.
        config.SentryDsn = HttpUrl.parse(dsn).newBuilder().port(closedPort()).build().toString();
        FlipboardUtil.reportError(new IllegalArgumentException("refused " + tag), FlipboardUtil.ErrorSeverity.INFO, null);
        TestApplication.settle();

        String kept = new String(Files.readAllBytes(cache.toPath()), StandardCharsets.UTF_8);
        // Exactly two lines, one per kept report, with the file's text as the failure message.
        assertEquals(kept, 2, kept.split("\n").length);
        assertTrue(kept, kept.contains("offline " + tag) && kept.contains("refused " + tag));
        assertNull(received("offline " + tag));
        assertNull(received("refused " + tag));

        // The DSN is restored, then the network is dropped and brought back. The return broadcast
        // is what sends the kept reports.
        config.SentryDsn = dsn;
        setNetwork(null);
        setNetwork(network);
        TestApplication.settle();

        // The server's message carries the exception class before the text, and received matches
        // on the end of the message.
        JsonNode offline = received("java.lang.IllegalStateException: offline " + tag);
        JsonNode refused = received("java.lang.IllegalArgumentException: refused " + tag);
        assertNotNull(offline);
        assertNotNull(refused);
        // WARNING maps to "warning" and INFO to "info"; the third argument to reportError comes
        // through as extra.Details.
        assertEquals("warning", offline.path("level").asText());
        assertEquals("first", offline.path("extra").path("Details").asText());
        assertEquals("production", offline.path("tags").path("Environment").asText());
        String version = FlipboardManager.instance.getVersion();
        assertNotNull(version);
        assertEquals(version, offline.path("release").asText());
        assertEquals(version, offline.path("tags").path("App version").asText());
        JsonNode exception = offline.path("exception").path("values").path(0);
        assertEquals("IllegalStateException", exception.path("type").asText());
        assertEquals("java.lang", exception.path("module").asText());
        JsonNode frame = exception.path("stacktrace").path("frames").path(0);
        assertEquals(SentryReporterTest.class.getName(), frame.path("module").asText());
        // The first frame is this test method, and it is marked in_app.
        assertTrue(frame.path("in_app").asBoolean());
        assertEquals("info", refused.path("level").asText());
        // Once the kept reports are sent, the cache file is deleted.
        assertFalse(cache.exists());
    }

    @Test
    public void aSentReportGivesItsConnectionBack() {
        ConnectionPool pool = ConnectionPool.getDefault();
        // Connections in use are counted as the total minus the idle ones; after a sent report the
        // count must be back to this value.
        int inUse = pool.getConnectionCount() - pool.getIdleConnectionCount();

        FlipboardUtil.reportError(new IllegalStateException("sent " + FlipboardManager.instance.udid), FlipboardUtil.ErrorSeverity.INFO, null);
        TestApplication.settle();

        assertNotNull(received("sent " + FlipboardManager.instance.udid));
        assertEquals(inUse, pool.getConnectionCount() - pool.getIdleConnectionCount());
    }

    private void setNetwork(NetworkInfo info) {
        shadowOf(connectivity).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static int closedPort() throws Exception {
        // Port 0 binds a free ephemeral port. The socket closes when the try block ends, so
        // nothing listens on that port afterwards and connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    private static JsonNode received(String message) {
        // Walks the server's event list while holding that list's lock. It returns the first event
        // whose message ends with the given text, or null if there is none.
        synchronized (TestApplication.server.sentryEvents) {
            for (JsonNode event : TestApplication.server.sentryEvents) {
                if (event.path("message").asText().endsWith(message)) {
                    return event;
                }
            }
        }
        return null;
    }
}

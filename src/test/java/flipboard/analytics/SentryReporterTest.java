package flipboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.app.TestApplication;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipboardUtil;
import flipboard.util.FlipboardUtil$ErrorSeverity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SentryReporterTest {
    @Test
    public void explore() throws Exception {
        TestApplication.settle();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = cm.getActiveNetworkInfo();
        System.out.println("NET " + connected + " conn=" + NetworkManager.instance.isConnected());
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("conn=" + NetworkManager.instance.isConnected());
        FlipboardUtil.reportError(new IllegalStateException("offline boom"), FlipboardUtil$ErrorSeverity.WARNING, "some details");
        TestApplication.settle();
        File cache = new File(app.getFilesDir(), "sentry-events.json");
        System.out.println("CACHE exists=" + cache.exists() + " " + (cache.exists() ? new String(Files.readAllBytes(cache.toPath())) : ""));
        shadowOf(cm).setActiveNetworkInfo(connected);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApplication.settle();
        System.out.println("conn=" + NetworkManager.instance.isConnected() + " cache exists=" + cache.exists());
        synchronized (TestApplication.server.sentryEvents) {
            for (JsonNode n : TestApplication.server.sentryEvents) System.out.println("SENTRY " + n);
        }
    }
}

package flipboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import flipboard.app.TestApplication;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageReporterTest {
    @Test
    public void explore() {
        TestApplication.settle();
        System.out.println("CFG usage=" + FlipboardManager.instance.getConfigSetting().UsageV2Host + " dsn=" + FlipboardManager.instance.getConfigSetting().SentryDsn + " en=" + FlipboardManager.instance.getConfigSetting().SentryEnabled);
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(flipboard.activities.LaunchActivity.class).setup().get();
        TestApplication.settle();
        android.content.Intent next = org.robolectric.Shadows.shadowOf(a).getNextStartedActivity();
        System.out.println("NEXT " + next);
        try { a = org.robolectric.Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get(); } catch (Exception e) { throw new RuntimeException(e); }
        TestApplication.settle();
        System.out.println("CACHE " + new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "usage-events.json").exists());
        synchronized (TestApplication.server.usageEvents) {
            for (byte[] b : TestApplication.server.usageEvents) System.out.println("USAGE " + new String(b, StandardCharsets.UTF_8));
        }
        synchronized (TestApplication.server.sentryEvents) {
            for (JsonNode n : TestApplication.server.sentryEvents) System.out.println("SENTRY " + n);
        }
    }
}

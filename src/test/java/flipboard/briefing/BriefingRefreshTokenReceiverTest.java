/*
 * Sends the briefing broadcast straight to BriefingRefreshTokenReceiver and passes if, once the
 * app has settled, some log message reads exactly "briefing token refreshed".
 */
package flipboard.briefing;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import flipboard.app.TestApplication;

/**
 * Sends the briefing app's broadcast to the app.
 */
@RunWith(RobolectricTestRunner.class)
public class BriefingRefreshTokenReceiverTest {
    @Test
    public void broadcastRefreshesTheToken() {
        Application app = RuntimeEnvironment.getApplication();
        // An explicit intent with only a class and no action reaches this receiver alone.
        app.sendBroadcast(new Intent().setClass(app, BriefingRefreshTokenReceiver.class));
        TestApplication.settle();

        boolean refreshed = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // OR-ing over every log item lets the message appear anywhere in the log, once or
            // more.
            refreshed |= item.msg.equals("briefing token refreshed");
        }
        assertTrue(refreshed);
    }
}

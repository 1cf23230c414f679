/*
 * Checks what the usage reporter sends to the stub server by reading back the JSON bodies the
 * server recorded. The first test walks the launcher into the first-launch topic picker and
 * inspects the firstlaunch enter event. The second changes the sample rate and the sentry switch
 * in the shared config between calls, then checks which events reach usage and which reach the
 * server's sentryEvents. Both tests call TestApplication.settle before reading, so queued posts
 * arrive first. received() keeps only events carrying this device's udid, because one server
 * collects events from every test in the run.
 */
package flipboard.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.LaunchActivity;
import flipboard.app.TestApplication;
import flipboard.model.ConfigSetting;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent.EventAction;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UsageReporterTest {
    @Test
    public void firstLaunchScreenReportsToTheUsageHost() throws Exception {
        TestApplication.settle();
        Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // With no user signed in, the launcher is expected to hand on to the topic picker, and the
        // picker is then built from that same intent.
        Intent next = shadowOf(launch).getNextStartedActivity();
        assertEquals(FirstLaunchTopicPickerActivity.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class, next).setup();
        TestApplication.settle();

        JsonNode enter = null;
        // The loop keeps the last match, so if the event was recorded more than once, the latest
        // in the server's list is checked.
        for (JsonNode event : received()) {
            if ("enter".equals(event.path("event_action").asText()) && "firstlaunch".equals(event.path("event_category").asText())) {
                enter = event;
            }
        }
        assertNotNull(enter);
        assertEquals("android", enter.path("prod_type").asText());
        assertEquals("new_user", enter.path("event_data").path("method").asText());
        JsonNode properties = enter.path("properties");
        // asInt(-1) makes a missing user_id fail rather than read as 0. The new user is expected
        // to have id 0.
        assertEquals(0, properties.path("user_id").asInt(-1));
        assertEquals("normal", properties.path("app_mode").asText());
        assertEquals(FlipboardManager.instance.getVersion(), properties.path("app_version").asText());
        // The session id is expected as two, three and two digits joined by dashes, for example
        // 12-345-67. The whole properties node is the failure message.
        assertTrue(properties.toString(), properties.path("session_id").asText().matches("\\d\\d-\\d\\d\\d-\\d\\d"));
    }

    @Test
    public void eventsAreSampledButTheSentryMessageIsNot() {
        TestApplication.settle();
        ConfigSetting config = FlipboardManager.instance.getConfigSetting();
        // The udid is appended to each event type so that find() matches only this test's events
        // among those the shared server kept from earlier tests.
        String udid = FlipboardManager.instance.udid;

        // At a sample rate of 0, the event must not reach the usage host, yet it is still expected
        // among sentryEvents, tagged unwanted.
        config.PerformanceUsageSample = 0f;
        UsageReporter.logEvent(EventAction.unwanted, "sampled out " + udid);
        // At a rate of 2, the performance event is expected to report sample_rate 1.0, not 2,
        // along with the time, section and category passed in.
        config.PerformanceUsageSample = 2f;
        UsageReporter.logPerformance(EventAction.viewed, "timed " + udid, null, "section/a", null, null, null, 1500);
        // With sentry switched off, this event is still expected at the usage host but not among
        // sentryEvents.
        config.SentryEnabled = false;
        UsageReporter.logEvent(EventAction.unwanted, "no sentry " + udid);
        TestApplication.settle();

        assertNull(find("sampled out " + udid));
        JsonNode timed = find("timed " + udid);
        assertEquals("performance", timed.path("event_category").asText());
        assertEquals(1.0, timed.path("event_data").path("sample_rate").asDouble(), 0);
        assertEquals(1500, timed.path("event_data").path("time_spent").asInt());
        assertEquals("section/a", timed.path("event_data").path("section_id").asText());
        assertNotNull(find("no sentry " + udid));
        List<String> sentryMessages = new ArrayList<>();
        // The server fills these lists from its own threads, so the test reads them while holding
        // the list's lock.
        synchronized (TestApplication.server.sentryEvents) {
            for (JsonNode event : TestApplication.server.sentryEvents) {
                sentryMessages.add(event.path("message").asText() + "/" + event.path("tags").path("Category").asText());
            }
        }
        assertTrue(sentryMessages.toString(), sentryMessages.contains("sampled out " + udid + "/unwanted"));
        assertTrue(sentryMessages.toString(), !sentryMessages.contains("no sentry " + udid + "/unwanted"));
    }

    /**
     * Returns the first received event whose event_data.type equals the given text, or null when
     * none does.
     */
    private static JsonNode find(String type) {
        for (JsonNode event : received()) {
            if (type.equals(event.path("event_data").path("type").asText())) {
                return event;
            }
        }
        return null;
    }

    /**
     * The usage events the server received from this test's device.
     */
    public static List<JsonNode> received() {
        // Walks the top-level elements of each stored body, so one request can hold several
        // events.
        List<JsonNode> events = new ArrayList<>();
        ObjectMapper json = new ObjectMapper();
        synchronized (TestApplication.server.usageEvents) {
            for (byte[] body : TestApplication.server.usageEvents) {
                try {
                    for (JsonNode event : json.readTree(body)) {
                        if (FlipboardManager.instance.udid.equals(event.path("properties").path("udid").asText())) {
                            events.add(event);
                        }
                    }
                } catch (java.io.IOException e) {
                    // A body that does not parse as JSON fails the test instead of being skipped.
                    throw new AssertionError(e);
                }
            }
        }
        return events;
    }
}

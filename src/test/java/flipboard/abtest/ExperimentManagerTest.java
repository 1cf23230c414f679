/*
 * Checks how experiment groups reach the process-wide ExperimentFlags and the experiments summary:
 * a first launch that records the cover test group in shared preferences, server experiments that
 * arrive with the user info and are reloaded from preferences, and a server list whose client-test
 * groups map onto flags. The flags are static and FlipboardManager is a shared singleton, so the
 * @After method puts the flags back to their defaults after every test.
 */
package flipboard.abtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import flipboard.abtest.testcase.FirstLaunchCoverTest;
import flipboard.activities.FirstLaunchTopicPickerActivity;
import flipboard.activities.TopicMagazinePickerFragment;
import flipboard.app.TestApplication;
import flipboard.json.JsonUtils;
import flipboard.model.FLObject;
import flipboard.service.FlipboardManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ExperimentManagerTest {
    /**
     * The flags live as long as the process; later tests start from the defaults.
     */
    @After
    public void restoreDefaultFlags() {
        // These are the defaults the other tests assume; the second test also calls this method
        // itself to clear the flags before reloading them.
        ExperimentFlags.experiment78Enabled = false;
        ExperimentFlags.experiment108Variant = 1;
        ExperimentFlags.experiment112Enabled = false;
        ExperimentFlags.experiment186Enabled = true;
        ExperimentFlags.experiment186Group3 = false;
    }

    @Test
    public void firstLaunchRecordsTheCoverTestGroupOnce() {
        SharedPreferences prefs = FlipboardManager.instance.prefs;
        // This device falls in bucket range 1-10 of experiment 200: the new cover, group 1.
        FlipboardManager.instance.udid = "device-23";

        // Building and setting up the activity runs the first-launch path, which picks the group
        // from the udid set above and records it before the assertions read the prefs.
        FirstLaunchTopicPickerActivity activity = Robolectric.buildActivity(FirstLaunchTopicPickerActivity.class).setup().get();

        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("picker") instanceof TopicMagazinePickerFragment);
        assertEquals("200_1", prefs.getString("experiments_from_client", null));
        // The summary lists recorded client experiments as well, with the recorded one at its
        // start.
        assertTrue(ExperimentManager.getExperimentsSummary().startsWith("200_1"));

        // Outside the US no group is chosen and nothing is recorded.
        Locale locale = Locale.getDefault();
        // The default locale is global to the JVM, so the finally block restores it even if the
        // assertion fails, keeping later tests on the original locale.
        Locale.setDefault(Locale.FRANCE);
        try {
            FlipboardManager.instance.udid = "device-2";
            assertNull(FirstLaunchCoverTest.selectTestGroup());
        } finally {
            Locale.setDefault(locale);
        }
        // Buckets 51-80 belong to no group.
        FlipboardManager.instance.udid = "device-1";
        assertNull(FirstLaunchCoverTest.selectTestGroup());
        // A null group leaves the recorded string as it was, so no empty entry is appended.
        assertEquals("200_1", prefs.getString("experiments_from_client", null));

        // Further client experiments are appended as experiment_group pairs joined by commas:
        // 200_1 then 31 with group 2 gives 200_1,31_2.
        ExperimentManager.addClientExperiment("31", "2");
        assertEquals("200_1,31_2", prefs.getString("experiments_from_client", null));
    }

    @Test
    public void serverExperimentsFromTheUserInfoSetTheFlagsAgainAtTheNextStart() {
        // fetchUserInfo is given a null callback; settle lets the fetch and its follow-up work
        // finish before any flag is read.
        FlipboardManager.instance.user.fetchUserInfo(null);
        TestApplication.settle();

        assertTrue(ExperimentFlags.experiment78Enabled);
        assertEquals(2, ExperimentFlags.experiment108Variant);
        List<String> summary = Arrays.asList(ExperimentManager.getExperimentsSummary().split(","));
        // containsAll ignores order and extra entries; the list is passed as the message so a
        // failure shows what the summary held.
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("501_4", "78_2", "108_3")));

        restoreDefaultFlags();
        // Clearing the flags and loading from prefs alone acts as the next app start: the flags
        // come back only if the server experiments were also saved to the preferences.
        ExperimentManager.loadServerExperiments(FlipboardManager.instance.prefs);

        assertTrue(ExperimentFlags.experiment78Enabled);
        assertEquals(2, ExperimentFlags.experiment108Variant);
    }

    @Test
    public void clientTestGroupsMapToFlags() {
        // The summary keeps 400, whose group is listed without client_test, and drops both 999, a
        // client test with no matching flag, and 300, which has no group.
        ExperimentManager.storeServerExperiments(experiments("{\"108\":{\"client_test\":true,\"group\":\"4\"},"
                + "\"112\":{\"client_test\":true,\"group\":\"3\"},\"186\":{\"client_test\":true,\"group\":\"3\"},"
                + "\"78\":{\"client_test\":true,\"group\":\"1\"},\"999\":{\"client_test\":true,\"group\":\"1\"},"
                + "\"300\":{\"client_test\":false},\"400\":{\"group\":\"7\"}}"));

        // Group 4 of experiment 108 gives variant 0, and group 3 of experiment 112 gives a picker
        // delay of 250 milliseconds.
        assertEquals(0, ExperimentFlags.experiment108Variant);
        assertEquals(250, ExperimentManager.getPickerDelayMillis());
        assertTrue(ExperimentFlags.experiment186Enabled);
        // Group 3 of 186 keeps it enabled and sets its group-3 flag, while group 1 of 78 leaves 78
        // off.
        assertTrue(ExperimentFlags.experiment186Group3);
        assertFalse(ExperimentFlags.experiment78Enabled);
        List<String> summary = Arrays.asList(ExperimentManager.getExperimentsSummary().split(","));
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("400_7", "108_4", "112_3", "186_3", "78_1")));
        assertFalse(summary.toString(), summary.contains("999_1") || summary.toString().contains("300"));

        // A later list replaces the applied ones and the server's own; an unknown group of 112
        // leaves it as it was.
        ExperimentManager.storeServerExperiments(experiments("{\"108\":{\"client_test\":true,\"group\":\"9\"},"
                + "\"112\":{\"client_test\":true,\"group\":\"8\"},\"186\":{\"client_test\":true,\"group\":\"1\"}}"));

        // Group 9 of 108 yields variant 1, the same value the @After method restores.
        assertEquals(1, ExperimentFlags.experiment108Variant);
        assertEquals(250, ExperimentManager.getPickerDelayMillis());
        // Group 1 of 186 turns both of its flags off.
        assertFalse(ExperimentFlags.experiment186Enabled);
        assertFalse(ExperimentFlags.experiment186Group3);
        summary = Arrays.asList(ExperimentManager.getExperimentsSummary().split(","));
        assertTrue(summary.toString(), summary.containsAll(Arrays.asList("108_9", "112_8", "186_1")));
        assertFalse(summary.toString(), summary.contains("108_4") || summary.contains("400_7"));
    }

    private static FLObject experiments(String json) {
        // Parses the JSON into the FLObject that storeServerExperiments takes, keyed by experiment
        // id.
        return JsonUtils.fromString(json, FLObject.class);
    }
}

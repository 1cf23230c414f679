/*
 * Assigns a first-launch cover test group to a device and exposes its picker color choice.
 * selectTestGroup buckets only US-locale devices on their first launch when the cover test is
 * supported, records the chosen group as client experiment 200 and returns it. A debug preference
 * can override the choice through getOverrideTestGroup, and shouldUseLightColorsForPicker runs
 * both and lets the override win.
 */
package flipboard.abtest.testcase;

import flipboard.abtest.Bucketer;
import flipboard.abtest.ExperimentManager;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public final class FirstLaunchCoverTest {
    public static TestGroup selectTestGroup() {
        if (FlipboardApplication.instance.isCoverTestSupported()
                && Locale.getDefault().getCountry().equals(Locale.US.getCountry())
                && FlipboardManager.instance.isFirstLaunch()) {
            String deviceId = FlipboardManager.instance.udid;
            // Groups are checked in declaration order and the first whose bound range matches the
            // device id wins; no declared group covers bounds 51 to 80, so a device bucketed there
            // gets null.
            for (TestGroup testGroup : TestGroup.values()) {
                if (Bucketer.isInRange(200, deviceId, 100, testGroup.lowerBound, testGroup.upperBound)) {
                    ExperimentManager.addClientExperiment("200", String.valueOf(testGroup.groupId));
                    return testGroup;
                }
            }
        }
        return null;
    }

    public static TestGroup getOverrideTestGroup() {
        if (FlipboardManager.instance.debugMode) {
            // The stored value is parsed as an int with "0" meaning no override; a group number
            // not declared below also yields null, and a non-numeric value throws
            // NumberFormatException.
            int groupNumber = Integer.parseInt(FlipboardManager.instance.prefs.getString("pref_key_first_launch_cover_experiment_override", "0"));
            if (groupNumber != 0) {
                return TestGroup.fromGroupId(groupNumber);
            }
        }

        return null;
    }

    public static boolean shouldUseLightColorsForPicker() {
        // Calling selectTestGroup here re-records experiment 200 on every call, though
        // addClientExperiment keeps a single entry for the same group.
        TestGroup testGroup = selectTestGroup();
        boolean useLightColors = testGroup != null ? testGroup.useLightColorsForPicker : false;

        TestGroup testGroupOverride = getOverrideTestGroup();
        if (testGroupOverride != null) {
            useLightColors = testGroupOverride.useLightColorsForPicker;
        }

        return useLightColors;
    }

    public enum TestGroup {
        /**
         * Treatment 1:
         * Show new picker cover
         */
        NEW_COVER(1, 10, 1, true, false, false, false),
        /**
         * Treatment 2:
         * Show new picker cover with light colors
         */
        NEW_COVER_WITH_LIGHT_PICKER(11, 20, 2, true, true, false, false),
        /**
         * Treatment 3:
         * Show new picker cover with light colors and publisher magazines
         */
        NEW_COVER_WITH_LIGHT_PICKER_AND_PUBLISHER_MAGAZINES(21, 30, 3, true, true, true, false),
        /**
         * Treatment 4:
         * SSO on top
         */
        SSO_ON_TOP(31, 40, 4, false, false, false, true),
        /**
         * Treatment 5:
         * New cover with light colors for picker and SSO on top
         */
        NEW_COVER_WITH_LIGHT_PICKER_AND_SSO_ON_TOP(41, 50, 5, true, true, false, true),
        /**
         * Control
         */
        CONTROL_1(81, 90, 6, false, false, false, false),
        /**
         * Control
         */
        CONTROL_2(91, 100, 7, false, false, false, false),;

        /**
         * Constructor arguments come in the order lowerBound, upperBound, groupId, then the four
         * feature flags; groupId is the number recorded as the experiment group and matched by
         * overrides.
         */
        int groupId;
        int lowerBound;
        int upperBound;
        public boolean useNewCover;
        boolean useLightColorsForPicker;
        public boolean showPublisherMagazines;
        public boolean showSsoButtonsFirst;

        TestGroup(int lowerBound, int upperBound, int groupId, boolean useNewCover, boolean useLightColorsForPicker, boolean showPublisherMagazines, boolean showSsoButtonsFirst) {
            this.lowerBound = lowerBound;
            this.upperBound = upperBound;
            this.groupId = groupId;
            this.useNewCover = useNewCover;
            this.useLightColorsForPicker = useLightColorsForPicker;
            this.showPublisherMagazines = showPublisherMagazines;
            this.showSsoButtonsFirst = showSsoButtonsFirst;
        }

        /**
         * Linear search by group number, returning null when none matches.
         */
        static TestGroup fromGroupId(int groupId) {
            for (TestGroup testGroup : TestGroup.values()) {
                if (testGroup.groupId == groupId) {
                    return testGroup;
                }
            }
            return null;
        }
    }
}

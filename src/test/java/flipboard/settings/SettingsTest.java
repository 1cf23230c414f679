/*
 * Checks that Settings.init copies values stored in a class's SharedPreferences into its public
 * static fields, matching each field by name. Enums are stored by constant name, and a stored name
 * that is no constant leaves that field unchanged without stopping the rest. The @After method
 * resets the two manager fields the first test changes.
 */
package flipboard.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardManager$RootScreenStyle;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * The settings are static and outlive the test's app.
     */
    @After
    public void restoreDefaults() {
        // Resets exactly the fields the first test writes, so later tests in the same JVM start
        // from their defaults.
        FlipboardManager.flippingDisabled = false;
        FlipboardManager.rootScreenStyle = FlipboardManager$RootScreenStyle.FLIP;
    }

    @Test
    public void storedSettingsReachTheManagersStaticFields() {
        SharedPreferences prefs = Settings.getPrefsFor(FlipboardManager.class);
        // The preferences file is named after the class's full name and opened in private mode;
        // assertSame shows getPrefsFor hands back that same instance.
        assertSame(RuntimeEnvironment.getApplication().getSharedPreferences("flipboard.service.FlipboardManager", Context.MODE_PRIVATE), prefs);
        // commit writes synchronously, so init reads both values at once.
        prefs.edit().putBoolean("flippingDisabled", true).putString("rootScreenStyle", "TAB").commit();

        Settings.init(FlipboardManager.class);

        assertTrue(FlipboardManager.flippingDisabled);
        assertEquals(FlipboardManager$RootScreenStyle.TAB, FlipboardManager.rootScreenStyle);
        // readOnlyMode has no stored value, so it keeps its default of false.
        assertFalse(FlipboardManager.readOnlyMode);

        // A stored name that is no constant of the enum leaves the field as it was.
        prefs.edit().putString("rootScreenStyle", "GRID").commit();
        Settings.init(FlipboardManager.class);
        assertEquals(FlipboardManager$RootScreenStyle.TAB, FlipboardManager.rootScreenStyle);
    }

    /**
     * Settings kept by a class whose enum setting comes before a boolean one.
     */
    public static class Later {
        /**
         * Starts at FLIP, so a name that is not loaded shows up as FLIP afterwards.
         */
        public static FlipboardManager$RootScreenStyle style = FlipboardManager$RootScreenStyle.FLIP;
        public static boolean enabled;
    }

    @Test
    public void aStoredNameThatIsNoLongerAConstantLeavesTheOtherSettingsLoaded() {
        Settings.getPrefsFor(Later.class).edit().putString("style", "GRID").putBoolean("enabled", true).commit();

        Settings.init(Later.class);

        // GRID is not loaded, yet enabled, declared after style, is still set to true.
        assertEquals(FlipboardManager$RootScreenStyle.FLIP, Later.style);
        assertTrue(Later.enabled);
    }
}

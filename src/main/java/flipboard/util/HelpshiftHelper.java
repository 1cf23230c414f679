package flipboard.util;

import android.app.Activity;

import flipboard.service.FlipboardManager;

/**
 * Opens the app's help: the help page of the config (AccountHelpURLString), at the given section
 * (an anchor of the page) when one is named.
 */
public final class HelpshiftHelper {

    private HelpshiftHelper() {
    }

    public static void openHelp(Activity activity, String sectionId) {
        String url = FlipboardManager.instance.getConfigSetting().AccountHelpURLString;
        // Without a help url in the config nothing opens. A section "sync" opens url + "#sync".
        if (url != null) {
            FlipboardUtil.openUrl(activity, sectionId != null ? url + "#" + sectionId : url);
        }
    }
}

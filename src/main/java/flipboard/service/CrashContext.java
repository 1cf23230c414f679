package flipboard.service;

import net.hockeyapp.android.CrashManagerListener;

/**
 * What a saved crash report says about the app beside the stack trace: the user, the screen last
 * entered and the breadcrumbs of what the app did last. Subclasses describe what they were doing
 * instead by overriding {@link #getDescription()}.
 */
public class CrashContext extends CrashManagerListener {

    @Override
    public String getDescription() {
        FlipboardManager manager = FlipboardManager.instance;
        if (manager == null) {
            // With no manager yet there is nothing to describe.
            return null;
        }
        FlipboardManager.CrashInfo info = manager.crashInfo;
        // Holds the breadcrumbs' lock while they become text, so writers taking the same lock
        // can't change the list mid-read.
        synchronized (info.breadcrumbs) {
            return "Last screen: " + info.lastEnteredScreen + "\nBreadcrumbs: " + info.breadcrumbs;
        }
    }

    @Override
    public String getUserID() {
        FlipboardManager manager = FlipboardManager.instance;
        return manager == null || manager.user == null ? null : manager.user.uid;
    }
}

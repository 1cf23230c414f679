/*
 * Runs a section's relogin preparation on a background thread. Then, on the main thread, it asks
 * the user through a confirm dialog on the current activity to log in to the service again. The
 * manager's isReloggingIn flag blocks further prompts while it is set, and a task with no service
 * name stops without prompting.
 */
package flipboard.service;

import android.os.AsyncTask;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.dialog.ConfirmDialog;
import flipboard.model.ConfigService;
import flipboard.toolbox.Format;

final class ReloginTask extends AsyncTask {
    final SectionListener listener;
    final Section section;
    /**
     * Stored as Object and cast to String in onPostExecute.
     */
    final Object serviceName;

    ReloginTask(SectionListener listener, Section section, Object serviceName) {
        this.listener = listener;
        this.section = section;
        this.serviceName = serviceName;
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        return fetchInBackground();
    }

    @Override
    protected final void onPostExecute(Object o) {
        FlipboardManager manager = listener.user.manager;
        String service = (String) this.serviceName;
        FlipboardManager.log.info("relogin %s, isReloggingIn=%s", service, manager.isReloggingIn);
        // If another relogin is under way or no service name was given, nothing is shown and the
        // flag is left as it is.
        if (service == null || manager.isReloggingIn) {
            return;
        }
        ConfigService configService = manager.getConfigService(service);
        // The flag is set before the activity check, so it stays set even when no active activity
        // can show the dialog.
        manager.isReloggingIn = true;
        FlipboardActivity activity = manager.currentActivity;
        if (activity != null && activity.isActive) {
            ConfirmDialog dialog = new ConfirmDialog();
            dialog.title = Format.format(manager.appContext.getString(R.string.session_expired_title_format), configService.getName());
            dialog.message = Format.format(manager.appContext.getString(R.string.session_expired_message_format), configService.getName());
            dialog.setNegativeButton(R.string.cancel_button);
            dialog.setPositiveButton(R.string.ok_button);
            dialog.listener = new ReloginCallback(manager, service, activity);
            dialog.show(activity.getSupportFragmentManager(), "relogin");
        }
    }

    /**
     * A null section skips the preparation step; the result is always null.
     */
    private Void fetchInBackground() {
        if (section != null) {
            section.prepareRelogin();
        }
        return null;
    }

}

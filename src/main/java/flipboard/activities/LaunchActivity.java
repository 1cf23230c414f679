package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * The launcher. It routes, and closes: while a PIN is set and not yet entered, to the PIN screen;
 * before first-run was completed ({@link #PREF_FIRST_RUN_DONE}, set when it ends), to first-run
 * (the cover and the topic picker); otherwise to the home section, the cover stories. The screens
 * are started by name, so the launcher depends on none of them.
 */
public class LaunchActivity extends Activity {
    /** Set in the default preferences once first-run is completed. */
    public static final String PREF_FIRST_RUN_DONE = "first_run_done";
    static final String HOME_SECTION_ID = "auth/flipboard/coverstories";

    /**
     * An intent that starts the app from outside it, such as from the widget.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String pin = prefs.getString("pin", null);
        Intent next = new Intent();
        if (pin != null && !pin.equals(prefs.getString("last_used", null))) {
            next.setClassName(this, "flipboard.activities.LoginActivity");
            next.putExtra("extra_pin", true);
        } else if (!prefs.getBoolean(PREF_FIRST_RUN_DONE, false)) {
            next.setClassName(this, "flipboard.activities.FirstLaunchTopicPickerActivity");
        } else {
            next.setClassName(this, "flipboard.activities.SectionActivity");
            next.putExtra("sid", HOME_SECTION_ID);
            next.putExtra("source", "launch");
        }
        startActivity(next);
        finish();
    }
}

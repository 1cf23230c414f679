package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * The launcher. It routes, and closes: while a PIN is set and not yet entered, to the PIN screen;
 * on a first launch ({@link FlipboardManager#isFirstLaunch()}), to first-run (the cover and the
 * topic picker); otherwise to the home section, the cover stories.
 */
public class LaunchActivity extends Activity {

    /**
     * An intent that starts the app from outside it, such as from the widget.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, LaunchActivity.class);
        // With CLEAR_TOP, a launcher already in the task closes the screens above it instead of a
        // second launcher being stacked.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlipboardManager manager = FlipboardManager.instance;
        Intent next;
        // The PIN check comes first, so a locked app asks for the PIN even on a first launch.
        if (manager.isLocked()) {
            next = new Intent(this, LoginActivity.class);
            next.putExtra("extra_pin", true);
        } else if (manager.isFirstLaunch()) {
            next = new Intent(this, FirstLaunchTopicPickerActivity.class);
        } else {
            next = new Intent(this, SectionActivity.class);
            next.putExtra("sid", Section.COVER_STORIES_ID);
            next.putExtra("source", "launch");
        }
        startActivity(next);
        // Closes so that back from the next screen does not land here and route again.
        finish();
    }
}

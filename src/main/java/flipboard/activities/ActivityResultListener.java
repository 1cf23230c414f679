package flipboard.activities;

import android.content.Intent;

/**
 * Receives the result of an activity started with
 * {@link FlipboardActivity#startActivityForResult(Intent, int, ActivityResultListener)}.
 */
public interface ActivityResultListener {
    /**
     * data is null when the started activity set no result intent.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}

package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;

/**
 * Composes a post onto the user's own profile: the compose screen for the profile section
 * "remoteId" (its link in "sectionLink"). It ends with RESULT_OK.
 */
public class FlipComposeActivity extends ComposeActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // Set before super.onCreate so the parent screen finds it from its first step. An
        // "extra_section_id" already given is kept.
        if (!intent.hasExtra("extra_section_id")) {
            intent.putExtra("extra_section_id", intent.getStringExtra("remoteId"));
        }
        super.onCreate(savedInstanceState);
    }
}

/*
 * Shows the discovery fragment, created with a null argument, as the whole content of a screen
 * that reports the page name "search".
 */
package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.discovery.DiscoveryFragment;

/**
 * Search on tablets, as a screen of its own: the discovery page.
 */
public class SearchTabletActivity extends FlipboardActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        // Add the fragment only on a fresh start: after recreation the fragment manager restores
        // the "discovery" fragment itself, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, DiscoveryFragment.newInstance(null), "discovery").commit();
        }
    }

    @Override
    public String getPageName() {
        return "search";
    }
}

// Stand-in for the Android support library (android.support.v4.app.FragmentActivity): a framework
// Activity whose support FragmentManager hands on to the framework one.
package android.support.v4.app;

import android.app.Activity;

/**
 * An activity that holds support Fragments.
 */
public class FragmentActivity extends Activity {
    private FragmentManager supportFragmentManager;

    public FragmentManager getSupportFragmentManager() {
        if (supportFragmentManager == null) {
            supportFragmentManager = new FragmentManager(getFragmentManager());
        }
        return supportFragmentManager;
    }
}

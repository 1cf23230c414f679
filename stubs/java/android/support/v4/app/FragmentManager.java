// Stand-in for the Android support library (android.support.v4.app.FragmentManager), handing on
// to the framework's android.app.FragmentManager.
package android.support.v4.app;

/**
 * Adds, finds and removes the fragments of an activity (or of a parent fragment) and keeps their
 * back stack; the framework manager does the work.
 */
public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    /** The support Fragment a framework fragment carries, or null for any other. */
    static Fragment unwrap(android.app.Fragment fragment) {
        return fragment instanceof Fragment.Host ? ((Fragment.Host) fragment).fragment : null;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public boolean executePendingTransactions() {
        return manager.executePendingTransactions();
    }

    public Fragment findFragmentByTag(String tag) {
        return unwrap(manager.findFragmentByTag(tag));
    }

    public int getBackStackEntryCount() {
        return manager.getBackStackEntryCount();
    }

    public BackStackEntry getBackStackEntryAt(int index) {
        final android.app.FragmentManager.BackStackEntry entry = manager.getBackStackEntryAt(index);
        return new BackStackEntry() {
            @Override
            public String getName() {
                return entry.getName();
            }
        };
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    /**
     * One entry of the back stack, named by addToBackStack.
     */
    public interface BackStackEntry {
        /**
         * Only the name; the support library's entry also gives its id and breadcrumb titles.
         */
        String getName();
    }
}

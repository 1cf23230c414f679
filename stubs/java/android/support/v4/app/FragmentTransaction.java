// Stand-in for the Android support library (android.support.v4.app.FragmentTransaction), handing
// on to the framework's android.app.FragmentTransaction.
package android.support.v4.app;

/**
 * A set of fragment changes applied together by commit().
 */
public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    /** Adds a fragment without a view container (dialogs and headless fragments). */
    public FragmentTransaction add(Fragment fragment, String tag) {
        transaction.add(fragment.host(), tag);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        transaction.add(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        transaction.replace(containerViewId, fragment.host());
        return this;
    }

    public FragmentTransaction replace(int containerViewId, Fragment fragment, String tag) {
        transaction.replace(containerViewId, fragment.host(), tag);
        return this;
    }

    public FragmentTransaction remove(Fragment fragment) {
        transaction.remove(fragment.host());
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        transaction.addToBackStack(name);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }

    public int commitAllowingStateLoss() {
        return transaction.commitAllowingStateLoss();
    }
}

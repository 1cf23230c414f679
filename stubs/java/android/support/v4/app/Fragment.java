// Stand-in for the Android support library (android.support.v4.app.Fragment). The framework's
// fragment machinery does the work: each support Fragment is carried by a framework fragment
// (Fragment.Host) that the framework FragmentManager adds, restores and drives through its
// lifecycle, and the host hands every callback on to this Fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

/**
 * A piece of a screen with its own lifecycle, added to a FragmentActivity through its
 * FragmentManager. Subclasses need a public no-argument constructor (the framework recreates
 * them from saved state) and must call super in the lifecycle methods they override.
 */
public class Fragment {
    /** The framework fragment carrying this one while it is added; null before. */
    Host host;
    private Bundle arguments;
    private boolean userVisibleHint = true;

    public Fragment() {
    }

    /** Creates the framework fragment that carries this one, once. */
    Host host() {
        if (host == null) {
            host = new Host();
            host.attachTo(this);
        }
        return host;
    }

    /**
     * This stub never refuses new arguments, while the support library throws
     * IllegalStateException when the fragment is already active; once a host exists the bundle is
     * also written into the host's own arguments.
     */
    public void setArguments(Bundle args) {
        this.arguments = args;
        if (host != null) {
            host.getArguments().putBundle(Host.ARGUMENTS, args);
        }
    }

    public final Bundle getArguments() {
        return arguments;
    }

    public final FragmentActivity getActivity() {
        return host != null ? (FragmentActivity) host.getActivity() : null;
    }

    public Context getContext() {
        return host != null ? host.getContext() : null;
    }

    public final Resources getResources() {
        return requireHost().getResources();
    }

    public final String getString(int resId) {
        return requireHost().getString(resId);
    }

    public final String getString(int resId, Object... formatArgs) {
        return requireHost().getString(resId, formatArgs);
    }

    public final LayoutInflater getLayoutInflater() {
        return requireHost().getLayoutInflater();
    }

    public View getView() {
        return host != null ? host.getView() : null;
    }

    public final String getTag() {
        return host != null ? host.getTag() : null;
    }

    public final boolean isResumed() {
        return host != null && host.isResumed();
    }

    public final boolean isVisible() {
        return host != null && host.isVisible();
    }

    public final FragmentManager getFragmentManager() {
        return host != null && host.getFragmentManager() != null ? new FragmentManager(host.getFragmentManager()) : null;
    }

    public final Fragment getParentFragment() {
        return host != null ? FragmentManager.unwrap(host.getParentFragment()) : null;
    }

    public boolean getUserVisibleHint() {
        return userVisibleHint;
    }

    /** Pager adapters tell the fragment whether its page is the one shown. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // This stub only stores the flag; the support library also defers starting a fragment
        // whose hint is false, and starts it once the hint turns true.
        userVisibleHint = isVisibleToUser;
    }

    public void setHasOptionsMenu(boolean hasMenu) {
        host().setHasOptionsMenu(hasMenu);
    }

    /** Like the framework's, it may be called before the fragment is added (even in its constructor). */
    public void setRetainInstance(boolean retain) {
        host().setRetainInstance(retain);
    }

    public void startActivity(Intent intent) {
        requireHost().startActivity(intent);
    }

    /** The result comes back to this fragment's onActivityResult. */
    public void startActivityForResult(Intent intent, int requestCode) {
        // This stub hands any request code to the framework; the support library throws
        // IllegalArgumentException for a code that uses more than its lower 16 bits.
        requireHost().startActivityForResult(intent, requestCode);
    }

    public final void requestPermissions(String[] permissions, int requestCode) {
        requireHost().requestPermissions(permissions, requestCode);
    }

    private Host requireHost() {
        if (host == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to an activity");
        }
        return host;
    }

    // The lifecycle, called by the host as the framework drives it.

    public void onAttach(Context context) {
        host.superOnAttach(context);
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
        host.superOnCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        host.superOnActivityCreated(savedInstanceState);
    }

    public void onStart() {
        host.superOnStart();
    }

    public void onResume() {
        host.superOnResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        host.superOnSaveInstanceState(outState);
    }

    public void onPause() {
        host.superOnPause();
    }

    public void onStop() {
        host.superOnStop();
    }

    public void onDestroyView() {
        host.superOnDestroyView();
    }

    public void onDestroy() {
        host.superOnDestroy();
    }

    public void onDetach() {
        host.superOnDetach();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        host.superOnConfigurationChanged(newConfig);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    /**
     * The framework fragment that carries a support Fragment. It is a framework DialogFragment so
     * that it can carry a support DialogFragment too; for any other fragment it never shows a
     * dialog. After a restore the framework creates it anew and it recreates the support
     * Fragment from the class name kept in its arguments.
     */
    public static final class Host extends android.app.DialogFragment {
        static final String CLASS = "android.support.v4.app.Fragment:class";
        static final String ARGUMENTS = "android.support.v4.app.Fragment:arguments";

        Fragment fragment;

        public Host() {
        }

        void attachTo(Fragment fragment) {
            this.fragment = fragment;
            Bundle args = new Bundle();
            args.putString(CLASS, fragment.getClass().getName());
            args.putBundle(ARGUMENTS, fragment.arguments);
            setArguments(args);
            if (fragment instanceof DialogFragment) {
                ((DialogFragment) fragment).applyTo(this);
            }
        }

        private Fragment fragment() {
            if (fragment == null) {
                Bundle args = getArguments();
                try {
                    // A class without a usable public no-argument constructor ends in
                    // IllegalStateException in this stub, where the support library throws its
                    // Fragment.InstantiationException.
                    fragment = (Fragment) Class.forName(args.getString(CLASS)).getConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Unable to recreate fragment " + args.getString(CLASS), e);
                }
                fragment.arguments = args.getBundle(ARGUMENTS);
                fragment.host = this;
            }
            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            fragment().onAttach(context);
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            fragment().onCreate(savedInstanceState);
            if (!(fragment instanceof DialogFragment)) {
                setShowsDialog(false);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return fragment().onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            fragment().onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            fragment().onActivityCreated(savedInstanceState);
        }

        @Override
        public void onStart() {
            fragment().onStart();
        }

        @Override
        public void onResume() {
            fragment().onResume();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            fragment().onSaveInstanceState(outState);
        }

        @Override
        public void onPause() {
            fragment().onPause();
        }

        @Override
        public void onStop() {
            fragment().onStop();
        }

        @Override
        public void onDestroyView() {
            fragment().onDestroyView();
        }

        @Override
        public void onDestroy() {
            fragment().onDestroy();
        }

        @Override
        public void onDetach() {
            fragment().onDetach();
        }

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            fragment().onConfigurationChanged(newConfig);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            fragment().onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            fragment().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            fragment().onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            return fragment().onOptionsItemSelected(item);
        }

        @Override
        public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
            return ((DialogFragment) fragment()).onCreateDialog(savedInstanceState);
        }

        @Override
        public void onCancel(android.content.DialogInterface dialog) {
            if (fragment() instanceof DialogFragment) {
                ((DialogFragment) fragment).onCancel(dialog);
            }
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            if (fragment() instanceof DialogFragment) {
                ((DialogFragment) fragment).onDismiss(dialog);
            }
        }

        // The framework's own behaviour, reached from the support Fragment's default methods.

        void superOnAttach(Context context) {
            super.onAttach(context);
        }

        void superOnCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        }

        void superOnActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
        }

        void superOnStart() {
            super.onStart();
        }

        void superOnResume() {
            super.onResume();
        }

        void superOnSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
        }

        void superOnPause() {
            super.onPause();
        }

        void superOnStop() {
            super.onStop();
        }

        void superOnDestroyView() {
            super.onDestroyView();
        }

        void superOnDestroy() {
            super.onDestroy();
        }

        void superOnDetach() {
            super.onDetach();
        }

        void superOnConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
        }

        android.app.Dialog superOnCreateDialog(Bundle savedInstanceState) {
            return super.onCreateDialog(savedInstanceState);
        }

        void superOnCancel(android.content.DialogInterface dialog) {
            super.onCancel(dialog);
        }

        void superOnDismiss(android.content.DialogInterface dialog) {
            super.onDismiss(dialog);
        }
    }
}

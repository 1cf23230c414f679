package flipboard.gui.tabs;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * A pager adapter whose pages are fragments, each with an icon for its tab in a
 * {@link SlidingTabLayout}. A page's fragment is added into the pager (which needs an id) when the
 * page is needed and removed when it is dropped; {@link #getItem} gives the fragment of a page.
 */
public abstract class TabFragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    /**
     * The icon of the page's tab.
     */
    public abstract int getPageIconResId(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The tag is built from the container id and the position, so a fragment the manager
        // already holds, for example after being recreated, is found again instead of added twice.
        String tag = "tab:" + container.getId() + ":" + position;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = getItem(position);
            // Adds and removes gather in one transaction per pager update; finishUpdate commits
            // it.
            transaction().add(container.getId(), fragment, tag);
        }
        // Every page starts hidden; setPrimaryItem marks the one shown.
        fragment.setUserVisibleHint(false);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The fragment is removed rather than detached, so its state goes and getItem builds the
        // page anew.
        transaction().remove((Fragment) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        ((Fragment) object).setUserVisibleHint(true);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            // The update may come after state was saved. Committing with state loss drops the
            // change then instead of throwing.
            transaction.commitAllowingStateLoss();
            transaction = null;
            // Running the transaction at once gives the fragments their views before
            // isViewFromObject is asked.
            fragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * The transaction is begun on first need and is null between updates.
     */
    private FragmentTransaction transaction() {
        if (transaction == null) {
            transaction = fragmentManager.beginTransaction();
        }
        return transaction;
    }
}

/*
 * Shows tabbed lists of suggested people to follow, one tab per source. newInstance stores the
 * user id and navigation origin as arguments and onCreate reads them back. onCreateView chooses
 * the source list by region and by whether the contacts permission is granted, then binds a pager
 * adapter and tab strip that read this fragment's userId, sources and fragments fields. A usage
 * event is sent only the first time a view is created for an instance.
 */
package flipboard.gui.section;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.BaseFragment;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Arrays;
import java.util.List;

public final class SuggestedUsersFragment extends BaseFragment {

    String userId;
    /**
     * Source ids, one per tab; the email-suggestion entry appears only when READ_CONTACTS is
     * granted.
     */
    List<String> sources;
    /**
     * Per-position cache of list fragments, recreated empty on each onCreateView.
     */
    SparseArray<Fragment> fragments;

    private String navFrom;
    /**
     * Zero until the first view creation, so it gates the one-time usage event.
     */
    private long lastViewTime = 0;

    public static SuggestedUsersFragment newInstance(String userId, String navFrom) {
        SuggestedUsersFragment f = new SuggestedUsersFragment();
        Bundle b = new Bundle();
        b.putString("argument_user_id", userId);
        b.putString("argument_nav_from", navFrom);
        f.setArguments(b);
        return f;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the arguments bundle set by newInstance; without it getArguments() returns null
        // and this line throws.
        Bundle arguments = getArguments();
        userId = arguments.getString("argument_user_id");
        navFrom = arguments.getString("argument_nav_from");
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (FlipboardManager.isChina) {
            boolean hasReadContactPermission = getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasReadContactPermission) {
                // The region flag swaps the other services for the weibo source; in either branch
                // the email-suggestion source sits just before the last entry only when contact
                // access is granted.
                sources = Arrays.asList("flipboard", "weibo", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else {
                sources = Arrays.asList("flipboard", "weibo");
            }
        } else {
            boolean hasReadContactPermission = getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasReadContactPermission) {
                sources = Arrays.asList("flipboard", "facebook", "twitter", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name(), "googleplus");
            } else {
                sources = Arrays.asList("flipboard", "facebook", "twitter", "googleplus");
            }
        }
        fragments = new SparseArray<>();
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.suggested_users, null);
        ViewPager pager = (ViewPager) view.findViewById(R.id.suggested_users_pager);
        SuggestedUsersPagerAdapter adapter = new SuggestedUsersPagerAdapter(this, getFragmentManager());
        pager.setAdapter(adapter);
        SlidingTabLayout tabStrip = (SlidingTabLayout) view.findViewById(R.id.suggested_users_tab_strip);
        // The adapter must be set on the pager before the tab strip is bound to it.
        tabStrip.setViewPager(0, pager, adapter);

        // Later view creations, for example after returning from the back stack, only update
        // lastViewTime.
        if (lastViewTime == 0) {
            UsageEvent.create(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
        }
        lastViewTime = SystemClock.elapsedRealtime();
        return view;
    }
}

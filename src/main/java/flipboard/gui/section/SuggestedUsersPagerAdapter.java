/*
 * Supplies one SuggestedUsersListFragment per source of the owning fragment, plus a tab icon for
 * each. Fragments are created on demand from the source at that position and cached in the owner's
 * fragments array. The owner's sources must be set, as onCreateView does, before the pager asks
 * for counts or items.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import flipboard.app.R;
import flipboard.gui.tabs.TabFragmentPagerAdapter;
import flipboard.service.Flap;

final class SuggestedUsersPagerAdapter extends TabFragmentPagerAdapter {

    final SuggestedUsersFragment owner;

    SuggestedUsersPagerAdapter(SuggestedUsersFragment owner, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.owner = owner;
    }

    @Override
    public final Fragment getItem(int position) {
        // Cached fragments are reused, so arguments are built only the first time a position is
        // requested.
        Fragment fragment = owner.fragments.get(position);
        if (fragment == null) {
            fragment = new SuggestedUsersListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("uid", owner.userId);
            String source = owner.sources.get(position);
            // The email source gets a listType of its own and no serviceId; every other source,
            // e.g. "flipboard", gets SUGGESTED_FOLLOWERS with the source string as serviceId.
            if (source.equals(Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name())) {
                bundle.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
            } else {
                bundle.putString("listType", Flap.FollowListType.SUGGESTED_FOLLOWERS.name());
                bundle.putString("serviceId", source);
            }
            fragment.setArguments(bundle);
            owner.fragments.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public final int getCount() {
        // One page per source, so the count is 2 to 5 depending on region and contact access.
        return owner.sources.size();
    }

    @Override
    public final int getPageIconResId(int position) {
        String service = owner.sources.get(position);
        if ("flipboard".equals(service)) {
            return R.drawable.find_friends_flipboard;
        } else if ("facebook".equals(service)) {
            return R.drawable.find_friends_fb;
        } else if ("twitter".equals(service)) {
            return R.drawable.find_friends_twitter;
        } else if (Flap.FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(service)) {
            return R.drawable.find_friends_contacts;
        } else if ("googleplus".equals(service)) {
            return R.drawable.find_friends_google;
        } else if ("weibo".equals(service)) {
            return R.drawable.find_friends_weibo;
        }
        // A source with no known icon returns 0, meaning no drawable resource.
        return 0;
    }
}

package flipboard.gui.section;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.util.AccountFlowLauncher;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One tab of the find-friends screen: the people the server suggests to the user (uid) for one
 * list type (listType) and service (serviceId), by name, each with a toggle that follows or
 * unfollows their profile. A tap on a row opens the person's profile.
 */
public final class SuggestedUsersListFragment extends Fragment implements AdapterView.OnItemClickListener,
        View.OnClickListener {
    static final Log log = Log.getLog("suggested users");
    final List<SectionListItem> users = new ArrayList<>();
    ArrayAdapter<String> adapter;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = new ListView(inflater.getContext());
        adapter = new SuggestedUsersListFragment$3(this, inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle arguments = getArguments();
        Map<String, String> query = new HashMap<>();
        query.put("owner", arguments.getString("uid"));
        query.put("listType", arguments.getString("listType"));
        query.put("service", arguments.getString("serviceId"));
        FlipboardManager.instance.getFlap().get("v1/social/suggestedFollows/{uid}", query, SectionListResult.class,
                new SuggestedUsersListFragment$1(this));
        return listView;
    }

    /**
     * Shows the people of the reply; called on the main thread.
     */
    final void showUsers(List<SectionListItem> suggested) {
        users.clear();
        adapter.clear();
        for (SectionListItem user : suggested) {
            if (user.title != null && user.remoteid != null) {
                users.add(user);
                adapter.add(user.title);
            }
        }
    }

    /**
     * The profile section of the person in the row, the person's id known: the user's own when the
     * user has it.
     */
    final Section profile(int position) {
        SectionListItem user = users.get(position);
        Section profile = FlipboardManager.instance.user.getSection(String.valueOf(user.remoteid));
        if (profile == null) {
            profile = new Section(String.valueOf(user.remoteid), user.title, user.service, null, false);
            profile.descriptor.userid = user.userid;
        }
        return profile;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AccountFlowLauncher.openSection((FlipboardActivity) getActivity(), profile(position), "find_friends");
    }

    /**
     * A row's follow toggle: follows the person's profile, or unfollows it when followed.
     */
    @Override
    public void onClick(View toggle) {
        Section profile = profile((Integer) toggle.getTag());
        User user = FlipboardManager.instance.user;
        if (profile.isFollowing()) {
            user.unfollowSection(profile, "find_friends");
        } else {
            user.followSection(profile, true, true, "find_friends");
        }
        adapter.notifyDataSetChanged();
    }
}

package flipboard.gui.section;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.model.SectionListItem;
import flipboard.model.SectionListResult;
import flipboard.service.FlapCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.ViewUtils;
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
        // The adapter exists before the request is sent, so the posted reply always finds it.
        adapter = new UserRowAdapter(this, inflater.getContext());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        Bundle arguments = getArguments();
        // The uid, listType and serviceId arguments are sent as owner, listType and service.
        Map<String, String> query = new HashMap<>();
        query.put("owner", arguments.getString("uid"));
        query.put("listType", arguments.getString("listType"));
        query.put("service", arguments.getString("serviceId"));
        FlipboardManager.instance.getFlap().get("v1/social/suggestedFollows/{uid}", query, SectionListResult.class,
                new SuggestedUsersCallback(this));
        return listView;
    }

    /**
     * Shows the people of the reply; called on the main thread.
     */
    final void showUsers(List<SectionListItem> suggested) {
        // Both lists are cleared and refilled together, so a row position names the same person in
        // each. A person without a title or remoteid is skipped, because the row needs the title
        // and the profile needs the id.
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
        // A remoteid is never null here, because showUsers filters out people without one.
        Section profile = FlipboardManager.instance.user.getSection(String.valueOf(user.remoteid));
        if (profile == null) {
            // When the user has no section with this id, a new one is built from the row, and its
            // descriptor takes the person's userid.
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
        // The tag is the row position, which getView sets on every bind.
        Section profile = profile((Integer) toggle.getTag());
        User user = FlipboardManager.instance.user;
        if (profile.isFollowing()) {
            user.unfollowSection(profile, "find_friends");
        } else {
            user.followSection(profile, true, true, "find_friends");
        }
        // Rebinding the rows resets each toggle from isFollowing after the follow or unfollow.
        adapter.notifyDataSetChanged();
    }

    /**
     * Receives the suggested people and hands them to the list on the main thread.
     */
    static final class SuggestedUsersCallback implements FlapCallback {
        final SuggestedUsersListFragment fragment;

        SuggestedUsersCallback(SuggestedUsersListFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void notifySuccess(Object result) {
            SectionListResult reply = (SectionListResult) result;
            // If the view is gone, listView is null and the reply is dropped. Posting through the
            // list runs showUsers on the main thread.
            if (reply.items != null && fragment.listView != null) {
                fragment.listView.post(new ShowUsersRunnable(fragment, reply.items));
            }
        }

        @Override
        public final void notifyFailure(String message) {
            // On failure the error is only logged and the list stays empty.
            SuggestedUsersListFragment.log.warning("suggested people could not be loaded: %s", message);
        }
    }

    /**
     * Shows the suggested people in the list.
     */
    static final class ShowUsersRunnable implements Runnable {
        final SuggestedUsersListFragment fragment;
        final List<SectionListItem> users;

        ShowUsersRunnable(SuggestedUsersListFragment fragment, List<SectionListItem> users) {
            this.fragment = fragment;
            this.users = users;
        }

        @Override
        public final void run() {
            fragment.showUsers(users);
        }
    }

    /**
     * The rows of the suggested people: each name with a toggle that follows the person's profile,
     * on while the user follows it. The toggle tells the fragment which row it is in by its tag.
     */
    static final class UserRowAdapter extends ArrayAdapter<String> {
        final SuggestedUsersListFragment fragment;

        UserRowAdapter(SuggestedUsersListFragment fragment, Context context) {
            super(context, 0, new ArrayList<String>());
            this.fragment = fragment;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows come only from this method, so the cast holds. Child 0 is the name and child 1
            // the toggle, in the order they are added below.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                Context context = getContext();
                row = new LinearLayout(context);
                row.setGravity(Gravity.CENTER_VERTICAL);
                int padding = ViewUtils.dpToPx(16, context);
                row.setPadding(padding, 0, padding, 0);
                row.setMinimumHeight(ViewUtils.dpToPx(56, context));
                // A width of 0 with weight 1 lets the name fill the rest of the row, while the
                // toggle keeps its own size.
                row.addView(new FLTextView(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                ToggleButton follow = new ToggleButton(context);
                follow.setTextOff(context.getString(R.string.follow_button));
                follow.setTextOn(context.getString(R.string.following_button));
                // the row stays tappable: a tap beside the toggle opens the profile
                follow.setFocusable(false);
                follow.setOnClickListener(fragment);
                row.addView(follow);
            }
            ((TextView) row.getChildAt(0)).setText(getItem(position));
            ToggleButton follow = (ToggleButton) row.getChildAt(1);
            // Rows are recycled, so the tag and the checked state must be set on every bind, not
            // only when the row is built.
            follow.setTag(position);
            follow.setChecked(fragment.profile(position).isFollowing());
            return row;
        }
    }
}

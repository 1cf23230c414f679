package flipboard.gui.section;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;

/**
 * The rows of the suggested people: each name with a toggle that follows the person's profile,
 * on while the user follows it. The toggle tells the fragment which row it is in by its tag.
 */
final class SuggestedUsersListFragment$3 extends ArrayAdapter<String> {
    final SuggestedUsersListFragment fragment;

    SuggestedUsersListFragment$3(SuggestedUsersListFragment fragment, Context context) {
        super(context, 0, new ArrayList<String>());
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            Context context = getContext();
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            int padding = ViewUtils.dpToPx(16, context);
            row.setPadding(padding, 0, padding, 0);
            row.setMinimumHeight(ViewUtils.dpToPx(56, context));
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
        follow.setTag(position);
        follow.setChecked(fragment.profile(position).isFollowing());
        return row;
    }
}

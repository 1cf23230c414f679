/*
 * Builds the sheet as a vertical column: the caption field, a row of share toggles, and the
 * magazine list. The list takes all the height left below the other two. The constructor reads the
 * signed-in user from FlipboardManager.instance, so a user must exist when it runs. The user's
 * magazines are copied into the nested adapter once, at construction. The adapter also serves as
 * the list's click handler and passes each tap on to its public listener field.
 */
package flipboard.gui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.section.component.MagazinePickerListener;
import flipboard.model.Magazine;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The sheet for flipping an item into a magazine ({@link MagazineFlipper}): a caption field
 * ({@link #commentary}, with mentions), toggles to share the caption to Twitter and Facebook
 * (shown only for services the user has an account on), and the list of the user's magazines,
 * whose {@link #magazinePicker} tells its listener which magazine was picked, or that a new one is
 * to be made.
 */
public class FlipUIView extends LinearLayout {
    public final FLMentionEditText commentary;
    public final CheckBox twitterShareToggle;
    public final CheckBox facebookShareToggle;
    public final MagazinePicker magazinePicker;

    public FlipUIView(FlipboardActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        int padding = ViewUtils.dpToPx(16, activity);
        setPadding(padding, padding, padding, padding);
        // This one user supplies both the toggles' visibility and the magazine rows.
        User user = FlipboardManager.instance.user;

        commentary = new FLMentionEditText(activity);
        commentary.setService("flipboard");
        addView(commentary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout toggles = new LinearLayout(activity);
        // Both toggles are added to the row; a toggle for a service the user has no account on is
        // GONE, so it takes no space.
        twitterShareToggle = createToggle(activity, user, "twitter");
        facebookShareToggle = createToggle(activity, user, "facebook");
        toggles.addView(twitterShareToggle);
        toggles.addView(facebookShareToggle);
        addView(toggles);

        ListView magazineList = new ListView(activity);
        // The picker attaches itself to the list as both adapter and click listener, so nothing
        // else has to wire the list.
        magazinePicker = new MagazinePicker(activity, magazineList);
        magazinePicker.setMagazines(user.getAllMagazines());
        // A height of 0 with weight 1 makes the list fill the space left under the caption and the
        // toggles.
        addView(magazineList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static CheckBox createToggle(FlipboardActivity activity, User user, String service) {
        CheckBox toggle = new CheckBox(activity);
        // The label is the configured service's display name, not the raw service key.
        toggle.setText(FlipboardManager.instance.getConfigService(service).getName());
        toggle.setVisibility(user.getAccount(service) != null ? VISIBLE : GONE);
        return toggle;
    }

    /**
     * The magazine list of a {@link FlipUIView}: its first row makes a new magazine
     * ({@link MagazinePickerListener#startFlip}), the others are the user's magazines
     * ({@link MagazinePickerListener#flipToMagazine}).
     */
    public static final class MagazinePicker extends BaseAdapter implements AdapterView.OnItemClickListener {
        /**
         * Left null, taps on rows are ignored. Whoever shows the sheet assigns it.
         */
        public MagazinePickerListener listener;
        final Context context;
        /**
         * A private copy: later changes to the user's magazine list appear only after setMagazines
         * is called again.
         */
        private final List<Magazine> magazines = new ArrayList<>();

        MagazinePicker(Context context, ListView list) {
            this.context = context;
            list.setAdapter(this);
            list.setOnItemClickListener(this);
        }

        /**
         * A null list leaves only the create row. notifyDataSetChanged then redraws the list.
         */
        void setMagazines(List<Magazine> userMagazines) {
            magazines.clear();
            if (userMagazines != null) {
                magazines.addAll(userMagazines);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // One extra row for "create new magazine" at position 0, so with no magazines the
            // count is 1.
            return magazines.size() + 1;
        }

        @Override
        public Magazine getItem(int position) {
            // Rows are shifted by one: position 0 gives null, and position 3 gives
            // magazines.get(2).
            return position == 0 ? null : magazines.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every row is a text view of the same type, so any recycled view can be cast and
            // reused.
            TextView row = convertView != null ? (TextView) convertView : new FLTextView(context);
            int padding = ViewUtils.dpToPx(12, context);
            row.setPadding(padding, padding, padding, padding);
            if (position == 0) {
                row.setText(R.string.create_new_magazine);
            } else {
                row.setText(magazines.get(position - 1).title);
            }
            return row;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (listener == null) {
                return;
            }
            // Position 0 starts a new magazine. Any other position passes the magazine at position
            // - 1.
            if (position == 0) {
                listener.startFlip();
            } else {
                listener.flipToMagazine(magazines.get(position - 1));
            }
        }
    }
}

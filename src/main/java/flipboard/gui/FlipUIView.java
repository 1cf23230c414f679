package flipboard.gui;

import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.activities.FlipboardActivity;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.ViewUtils;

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
    public final FlipUIView$MagazinePicker magazinePicker;

    public FlipUIView(FlipboardActivity activity) {
        super(activity);
        setOrientation(VERTICAL);
        int padding = ViewUtils.dpToPx(16, activity);
        setPadding(padding, padding, padding, padding);
        User user = FlipboardManager.instance.user;

        commentary = new FLMentionEditText(activity);
        commentary.setService("flipboard");
        addView(commentary, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout toggles = new LinearLayout(activity);
        twitterShareToggle = createToggle(activity, user, "twitter");
        facebookShareToggle = createToggle(activity, user, "facebook");
        toggles.addView(twitterShareToggle);
        toggles.addView(facebookShareToggle);
        addView(toggles);

        ListView magazineList = new ListView(activity);
        magazinePicker = new FlipUIView$MagazinePicker(activity, magazineList);
        magazinePicker.setMagazines(user.getAllMagazines());
        addView(magazineList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
    }

    private static CheckBox createToggle(FlipboardActivity activity, User user, String service) {
        CheckBox toggle = new CheckBox(activity);
        toggle.setText(FlipboardManager.instance.getConfigService(service).getName());
        toggle.setVisibility(user.getAccount(service) != null ? VISIBLE : GONE);
        return toggle;
    }
}

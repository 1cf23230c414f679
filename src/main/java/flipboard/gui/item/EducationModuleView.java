/*
 * Builds a centred column of a title, a message and one button that shows the first item a pagebox
 * offers and picks the button by the pagebox's render-hint type. setPagebox and bindItem each
 * store their argument and then redraw through show, so they may be called in either order. Only
 * the pagebox decides the text and the button; the bound item is just returned by getItem. A click
 * starts the account-creation flow or the find-people flow, chosen by the same type.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

/**
 * A pagebox page that invites the reader to do something: create an account, find people to
 * follow, or open the section the pagebox offers (its first item, which the page's tag carries).
 */
public class EducationModuleView extends LinearLayout implements PageboxFeedItemHolder, View.OnClickListener {
    private final TextView titleView;
    private final TextView messageView;
    private final Button button;
    /**
     * Null until setPagebox runs; show and getType both treat a null pagebox as offering nothing,
     * with no button.
     */
    private SidebarGroup pagebox;
    private FeedItem item;

    public EducationModuleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // The same item_space inset on all four sides.
        int space = getResources().getDimensionPixelSize(R.dimen.item_space);
        setPadding(space, space, space, space);
        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        titleView.setTextColor(Color.BLACK);
        titleView.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        button = new Button(context);
        button.setOnClickListener(this);
        addView(titleView);
        addView(messageView);
        // The button wraps its label so the centre gravity keeps it centred. The two text views
        // use the vertical LinearLayout defaults: full width, wrapped height.
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setPagebox(SidebarGroup pagebox) {
        this.pagebox = pagebox;
        show();
    }

    @Override
    public void bindItem(Section section, FeedItem item) {
        this.item = item;
        // The bound item does not change what is drawn, but show runs again anyway.
        show();
    }

    @Override
    public FeedItem getItem() {
        return item;
    }

    /**
     * Null when there is no pagebox or it has no render hints; a null type takes the hidden-button
     * branch in show and does nothing in onClick.
     */
    private String getType() {
        SidebarGroup.RenderHints hints = pagebox != null ? pagebox.getPageboxHints() : null;
        return hints != null ? hints.type : null;
    }

    private void show() {
        // The offered item is the pagebox's first item. It is null when the pagebox or its list is
        // missing or empty, and then both text views are cleared.
        FeedItem offered = pagebox != null && pagebox.items != null && !pagebox.items.isEmpty() ? pagebox.items.get(0) : null;
        titleView.setText(offered != null ? offered.getTitle() : null);
        messageView.setText(offered != null ? offered.description : null);
        // The tag carries the offered item, or null, for whoever reads this page's tag.
        setTag(offered);
        String type = getType();
        if ("pageboxCreateAccount".equals(type)) {
            button.setText(R.string.fl_account_create_button_title);
            button.setVisibility(VISIBLE);
        } else if ("pageboxFindFriends".equals(type)) {
            button.setText(R.string.find_people_to_follow_button);
            button.setVisibility(VISIBLE);
        } else {
            // Any other type, or none, hides the button.
            button.setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Creating an account needs an Activity. When the context is not one, a click of this type
        // falls through the else-if and does nothing.
        if ("pageboxCreateAccount".equals(getType()) && getContext() instanceof Activity) {
            AccountFlowLauncher.launchCreateAccount((Activity) getContext(), "pagebox");
        } else if ("pageboxFindFriends".equals(getType())) {
            // Opens the flow for the signed-in user's uid from the FlipboardManager singleton.
            AccountFlowLauncher.launch(getContext(), FlipboardManager.instance.user.uid, "pagebox");
        }
    }
}

/*
 * Shows the placeholder for a section that has no items. It chooses the message, subtitle, spinner
 * and button from three things: network state, loading state and the section's feed type.
 * setSection must run before setLoading(false) is called with a connection, because only that path
 * reads the section. Each setLoading call looks the child views up again by id, so it works on
 * whatever layout was inflated into this view.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.app.R;
import flipboard.io.NetworkManager;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AccountFlowLauncher;

public class NoContentView extends LinearLayout {
    private Section section;

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSection(Section section) {
        this.section = section;
    }

    /**
     * Only the message text view is used without a check; subtitle, busy view and button may be
     * absent from the layout, so each is null-checked before use.
     */
    public void setLoading(boolean isLoading) {
        TextView text = (TextView) findViewById(R.id.no_content_text);
        TextView subtitle = (TextView) findViewById(R.id.no_content_subtitle);
        FLBusyView busy = (FLBusyView) findViewById(R.id.no_content_busy);
        FLButton button = (FLButton) findViewById(R.id.no_content_button);

        // Being offline wins over isLoading: the message is replaced and the spinner hidden, while
        // subtitle and button keep whatever state an earlier call left them in.
        if (!NetworkManager.instance.isConnected()) {
            text.setText(R.string.network_not_available);
            if (busy != null) {
                busy.setVisibility(View.GONE);
            }
        } else if (isLoading) {
            text.setText(R.string.loading);
            if (subtitle != null) {
                subtitle.setVisibility(View.GONE);
            }
            if (busy != null) {
                busy.setVisibility(View.VISIBLE);
            }
        } else {
            // Feed types are tested in this order, so a section matching both sharedWithYou and
            // flipsByFriends gets the shared layout. The text size and margins set here stay on
            // the view for later calls.
            if (section.hasFeedType("sharedWithYou")) {
                text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.toc_tile_title_size));
                text.setText(R.string.no_shared_articles_title);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) text.getLayoutParams();
                int space = getResources().getDimensionPixelSize(R.dimen.item_space_extra);
                params.setMargins(space, 0, space, 0);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
            } else if (section.hasFeedType("flipsByFriends")) {
                text.setText(R.string.flip_feed_empty_placeholder);
                if (subtitle != null) {
                    subtitle.setVisibility(View.GONE);
                }
                if (button != null) {
                    button.setVisibility(VISIBLE);
                    button.setText(R.string.find_people_to_follow_button);
                    // A new listener replaces the previous one each time this branch runs.
                    button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the account flow for the signed-in user's uid, tagged
                            // "flip_feed".
                            AccountFlowLauncher.launch(getContext(), FlipboardManager.instance.user.uid, "flip_feed");
                        }
                    });
                }
            } else if (section.descriptor.noItemsText != null) {
                text.setText(section.descriptor.noItemsText);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                if (subtitle != null) {
                    subtitle.setVisibility(View.GONE);
                }
            } else {
                // set default text
                text.setText(R.string.toc_no_items_error_msg);
                if (button != null) {
                    button.setVisibility(View.GONE);
                }
                if (subtitle != null) {
                    subtitle.setVisibility(View.GONE);
                }
            }

            // Every not-loading outcome ends with the spinner hidden.
            if (busy != null) {
                busy.setVisibility(View.GONE);
            }
        }
    }
}

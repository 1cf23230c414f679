/*
 * Handles taps on an item's flip button by reading the FeedItem stored as the item view's tag and
 * passing it to SocialActions.shareWithAnimation under the "layout" label.
 */
package flipboard.gui.section;

import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.SocialActions;

final class FlipButtonClickListener implements View.OnClickListener {
    private final Section section;
    private final FlipboardActivity activity;
    private final ViewGroup group;

    FlipButtonClickListener(ViewGroup group, FlipboardActivity activity, Section section) {
        this.group = group;
        this.activity = activity;
        this.section = section;
    }

    @Override
    public final void onClick(View v) {
        // The tag is read at click time, so it must hold a FeedItem or null whenever the button is
        // tapped.
        FeedItem item = (FeedItem) group.getTag();
        SocialActions.shareWithAnimation(activity, group, section, item, "layout");
    }
}

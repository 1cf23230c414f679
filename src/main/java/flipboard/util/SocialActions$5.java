package flipboard.util;

import android.support.v4.app.DialogFragment;
import android.view.View;

import flipboard.gui.dialog.ActionSheetListener;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

/**
 * Mutes the item's author once the user confirmed it.
 */
final class SocialActions$5 extends ActionSheetListener {
    final FeedItem item;
    final Section section;
    final View.OnClickListener onMuted;

    SocialActions$5(FeedItem item, Section section, View.OnClickListener onMuted) {
        this.item = item;
        this.section = section;
        this.onMuted = onMuted;
    }

    @Override
    public final void onPositiveButtonClicked(DialogFragment dialog) {
        FlipboardManager.instance.user.muteAuthor(item, section);
        if (onMuted != null) {
            onMuted.onClick(null);
        }
    }
}

/*
 * Rx action that shares the section as a plain FeedItem of type "section" with the section's
 * title, using the Pair's first element as the source URL and the tag "layout". Nothing is shared
 * when SectionFragment.access$3800 returns no activity.
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.util.SocialActions;

final class SectionFragment$38 implements rx.functions.Action1 {
    final SectionFragment fragment;

    SectionFragment$38(SectionFragment fragment) {
        this.fragment = fragment;
    }

    public final void call(Object o) {
        // Unlike the cover-page share, the URL here comes from Pair.first.
        String sourceUrl = (String) ((Pair) o).first;
        FlipboardActivity flipboardActivity = SectionFragment.access$3800(this.fragment);
        if (flipboardActivity != null) {
            FeedItem feedItem = new FeedItem();
            feedItem.sourceURL = sourceUrl;
            feedItem.type = "section";
            feedItem.title = this.fragment.section.getTitle();
            SocialActions.share(flipboardActivity, this.fragment.section, feedItem, "layout");
        }
    }
}

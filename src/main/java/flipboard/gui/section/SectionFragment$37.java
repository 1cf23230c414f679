/*
 * Rx action that shares the section itself from the cover page. It builds a FeedSectionLink from
 * the section descriptor and its feed type, takes the source URL from the incoming Pair, wraps the
 * link in a FeedItem, and hands it to SocialActions.shareWithAnimation, anchored on the activity's
 * share anchor view and tagged "cover_page".
 */
package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.util.SocialActions;

final class SectionFragment$37 implements rx.functions.Action1 {
    final SectionFragment fragment;
    final FlipboardActivity activity;

    SectionFragment$37(SectionFragment fragment, FlipboardActivity flipboardActivity) {
        this.fragment = fragment;
        this.activity = flipboardActivity;
    }

    public final void call(Object o) {
        Pair pair = (Pair) o;
        FeedSectionLink feedSectionLink = new FeedSectionLink(this.fragment.section.descriptor, this.fragment.section.descriptor.feedType);
        // Pair.second must be a String or this cast throws ClassCastException.
        feedSectionLink.sourceURL = (String) pair.second;
        SocialActions.shareWithAnimation(this.activity, this.activity.getShareAnchorView(), this.fragment.section, new FeedItem(feedSectionLink), "cover_page");
    }
}

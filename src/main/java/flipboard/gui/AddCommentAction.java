/*
 * Rx callback that turns each received Commentary into a CommentItem and appends it to the
 * adapter's comment list. It copies the identity, author, permission and text fields, and works
 * out the flag, block and by-author flags. It only appends to the list and does not notify the
 * adapter of the change.
 */
package flipboard.gui;

import flipboard.model.Commentary;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

final class AddCommentAction implements rx.functions.Action1 {
    final CommentsAdapter adapter;

    AddCommentAction(CommentsAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void call(Object obj) {
        Commentary commentary = (Commentary) obj;
        FeedItem feedItem = this.adapter.feedItem;
        CommentItem comment = new CommentItem();
        comment.isByAuthor = false;
        comment.id = commentary.id;
        comment.service = commentary.service;
        // Scaled by 1000 into milliseconds, the same as the caption entry in CommentsAdapter, e.g.
        // 1500 becomes 1500000.
        comment.timestamp = commentary.dateCreated * 1000L;
        comment.authorDisplayName = commentary.authorDisplayName;
        comment.authorUsername = commentary.authorUsername;
        comment.userId = commentary.userid;
        comment.canDelete = commentary.canDelete;
        // Flagging, and so blocking, is offered only for comments from the flipboard service
        // (case-insensitive) that have an id and were not written by the signed-in user.
        comment.canFlag = (comment.service == null || !comment.service.equalsIgnoreCase("flipboard") || comment.id == null || commentary.userid.equals(FlipboardManager.instance.user.uid)) ? false : true;
        comment.canBlock = comment.canFlag;
        comment.authorSectionLink = commentary.findAuthorSectionLink();
        comment.authorImage = commentary.resolveAuthorImage();
        // Overrides the false set above: the comment is marked as the feed item author's when the
        // user ids match.
        comment.isByAuthor = commentary.userid.equals(feedItem.userid);
        comment.text = commentary.text;
        comment.sectionLinks = commentary.sectionLinks;
        this.adapter.comments.add(comment);
    }
}

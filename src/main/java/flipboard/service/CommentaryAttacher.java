/*
 * Attaches each commentary item from a response to the feed item or section with the matching
 * social id, using the lookup map that FlapService.fetchCommentary builds.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;
import flipboard.model.HasCommentaryItem;

import java.util.Map;

import rx.functions.Action1;

final class CommentaryAttacher implements Action1 {
    final Map commentaryMap;
    final boolean fullCommentary;

    CommentaryAttacher(Map map, boolean fullCommentary) {
        commentaryMap = map;
        this.fullCommentary = fullCommentary;
    }

    @Override
    public final void call(Object arg) {
        CommentaryResult.Item item = (CommentaryResult.Item) arg;
        HasCommentaryItem target = (HasCommentaryItem) commentaryMap.get(item.id);
        // The second argument is the inverse of fullCommentary, so it is true only when the plain
        // commentary endpoint was used.
        target.setCommentary(item, !fullCommentary);
    }
}

/*
 * Filter predicate that passes a commentary response only when it is non-null and holds at least
 * one item.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import rx.functions.Func1;

final class CommentaryNonEmptyFilter implements Func1 {
    @Override
    public final Object call(Object obj) {
        CommentaryResult response = (CommentaryResult) obj;
        return response != null && response.items != null && !response.items.isEmpty();
    }
}

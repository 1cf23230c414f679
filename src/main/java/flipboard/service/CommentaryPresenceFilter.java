/*
 * Filter predicate that passes a single commentary item only when it is non-null and its
 * commentary is non-empty.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import rx.functions.Func1;

final class CommentaryPresenceFilter implements Func1 {
    @Override
    public final Object call(Object obj) {
        CommentaryResult.Item response = (CommentaryResult.Item) obj;
        return response != null && response.commentary != null && !response.commentary.isEmpty();
    }
}

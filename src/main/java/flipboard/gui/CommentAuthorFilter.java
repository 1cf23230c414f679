package flipboard.gui;

import flipboard.model.Commentary;

import rx.functions.Func1;

/**
 * Keeps the comments of one user, those to take out of the list when the user is muted.
 */
final class CommentAuthorFilter implements Func1<Object, Boolean> {
    final CommentsAdapter adapter;
    final String userId;

    CommentAuthorFilter(CommentsAdapter adapter, String userId) {
        this.adapter = adapter;
        this.userId = userId;
    }

    @Override
    public final Boolean call(Object o) {
        Commentary commentary = (Commentary) o;
        // A null user id matches nothing. Matching is by id, and items that are not Commentary
        // fail the cast.
        return userId != null && userId.equals(commentary.userid);
    }
}

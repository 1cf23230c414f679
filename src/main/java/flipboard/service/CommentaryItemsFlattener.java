/*
 * Turns one commentary response into an Observable that emits each of its items in turn, for
 * concatMap to flatten.
 */
package flipboard.service;

import flipboard.model.CommentaryResult;

import rx.Observable;
import rx.functions.Func1;

final class CommentaryItemsFlattener implements Func1 {
    @Override
    public final Object call(Object arg) {
        CommentaryResult response = (CommentaryResult) arg;
        return Observable.from(response.items);
    }
}

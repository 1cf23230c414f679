/*
 * Applies the permission check to a stream. concatMap asks once per item and waits for each answer
 * before taking the next item, so items keep their source order.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.Observable.Transformer;

final class PermissionTransformer implements Transformer {
    final FlipboardActivity activity;
    final String permission;
    PermissionTransformer(final FlipboardActivity activity, final String permission) {
        super();
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final Object call(final Object o) {
        final rx.Observable source = (rx.Observable) o;
        return source.concatMap(new PermissionCheck(this));
    }
}

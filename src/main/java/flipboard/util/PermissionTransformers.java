package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.Observable.Transformer;

public final class PermissionTransformers {
    // Passes each item on once the permission is granted; fails if it is not.
    public static <T> Transformer<T, T> requirePermission(final FlipboardActivity flipboardActivity, final String permission) {
        return new PermissionTransformer(flipboardActivity, permission);
    }
}

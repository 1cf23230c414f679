package flipboard.util;

import flipboard.activities.FlipboardActivity;

import rx.f_2;

/**
 * Wraps a source so each of its items waits for the permission check.
 */
final class PermissionTransformer implements f_2 {
    final FlipboardActivity activity;
    final String permission;
    PermissionTransformer(final FlipboardActivity activity, final String permission) {
        super();
        this.activity = activity;
        this.permission = permission;
    }

    @Override
    public final Object call(final Object o) {
        final rx.a_2 source = (rx.a_2) o;
        return source.c(new PermissionCheck(this));
    }
}

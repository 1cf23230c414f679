/*
 * Turns the permission answer into the original value when it is true. Otherwise it throws, which
 * fails the stream with the permission name in the message.
 */
package flipboard.util;

final class PermissionResult implements rx.functions.Func1 {
    final PermissionCheck check;
    final Object value;
    PermissionResult(final PermissionCheck check, final Object value) {
        super();
        this.check = check;
        this.value = value;
    }

    @Override
    public final Object call(final Object o) {
        if (!(Boolean) o) {
            throw new RuntimeException("Permission not granted: " + this.check.transformer.permission);
        }
        return this.value;
    }
}

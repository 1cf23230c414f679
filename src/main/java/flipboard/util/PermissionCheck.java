/*
 * For each upstream value, asks the activity for the transformer's permission and maps the answer
 * back to that value through PermissionResult.
 */
package flipboard.util;

final class PermissionCheck implements rx.functions.Func1 {
    final PermissionTransformer transformer;
    PermissionCheck(final PermissionTransformer transformer) {
        super();
        this.transformer = transformer;
    }

    @Override
    public final Object call(final Object value) {
        return this.transformer.activity.requestPermission(this.transformer.permission).map(new PermissionResult(this, value));
    }
}

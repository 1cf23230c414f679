package flipboard.util;

final class PermissionCheck implements rx.functions.Func1 {
    final PermissionTransformer outer;
    PermissionCheck(final PermissionTransformer outer) {
        super();
        this.outer = outer;
    }

    @Override
    public final Object call(final Object value) {
        // A permission request is made for each item, after the previous one, because the results
        // are concatenated.
        return this.outer.activity.requestPermission(this.outer.permission).map(new PermissionResult(this, value));
    }
}

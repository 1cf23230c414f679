/*
 * A user-state change that stores the prominence override type. apply reports a change whenever
 * userState is non-null; it does not check that state or data is present.
 */
package flipboard.service;

public final class ProminenceOverrideChange implements UserStateChange {

    final User user;
    final String overrideType;

    public ProminenceOverrideChange(User user, String overrideType) {
        this.user = user;
        this.overrideType = overrideType;
    }

    @Override
    public final boolean apply() {
        boolean result;
        if (user.userState == null) {
            result = false;
        } else {
            user.userState.state.data.prominenceOverrideType = overrideType;
            result = true;
        }
        return result;
    }
}

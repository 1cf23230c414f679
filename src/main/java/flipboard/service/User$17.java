package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Takes in the user info the server sends for a {@link UserRequest}: the profile privacy, the
 * accounts and the magazines of the user. A failure leaves the user as it was.
 */
public final class User$17 implements FlapCallback {
    final User user;

    public User$17(User user) {
        this.user = user;
    }

    @Override
    public final void notifySuccess(Object result) {
        // Any reply that is not a UserInfo is ignored.
        if (!(result instanceof UserInfo)) {
            return;
        }
        UserInfo info = ((UserInfo) result).get();
        // An empty info leaves the user untouched; only a non-empty one replaces privacy, accounts
        // and magazines.
        if (info.empty()) {
            return;
        }
        user.privateProfile = info.privateProfile;
        user.updateAccounts(info.myServices, info.myReadLaterServices);
        user.setMagazines(info.magazines);
    }

    @Override
    public final void notifyFailure(String message) {
        User.log.info("user info request failed: %s", message);
    }
}

package flipboard.service;

import flipboard.model.FLObject;

/**
 * The user's part in other people's magazines: accepting an invite to contribute.
 */
public class ContributorManager {
    final FlipboardManager manager;
    final User user;

    public ContributorManager(FlipboardManager manager, User user) {
        this.manager = manager;
        this.user = user;
    }

    /**
     * Accepts the invite with {@code inviteToken} to the magazine {@code magazineTarget}; on
     * success the magazines are fetched again, so the new one shows among them.
     */
    public void acceptInvite(String magazineTarget, String inviteToken, final FlapCallback callback) {
        manager.getFlap().post("v1/curator/acceptContributorInvite/{uid}",
                Flap.params("target", magazineTarget, "token", inviteToken), FLObject.class, new FlapCallback() {
                    @Override
                    public void notifySuccess(Object result) {
                        // Refreshes the magazines first, then tells the caller; a failed accept
                        // leaves them as they are.
                        user.fetchMagazines();
                        callback.notifySuccess(result);
                    }

                    @Override
                    public void notifyFailure(String message) {
                        // callback must not be null: both outcomes are passed on to it.
                        callback.notifyFailure(message);
                    }
                });
    }
}

package flipboard.service;

import flipboard.model.FLObject;

/**
 * Trades a service's sign-in token for this app's ids; the reply holds "userid", "udid" and
 * "tuuid".
 */
public class ConvertTokenRequest {
    final FlipboardManager manager;
    final User user;

    public ConvertTokenRequest(FlipboardManager manager, User user) {
        this.manager = manager;
        this.user = user;
    }

    public void send(String oauthToken, FlapCallback callback) {
        // The callback gets the reply as an FLObject; the ids are read from it by the keys above.
        manager.getFlap().post("v1/flipboard/convertToken/{uid}", Flap.params("token", oauthToken),
                FLObject.class, callback);
    }
}

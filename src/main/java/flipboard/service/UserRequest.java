package flipboard.service;

import flipboard.model.UserInfo;

/**
 * Requests the user's info (accounts, magazines and state) afresh, whatever revision is held
 * locally; the reply is a UserInfo.
 */
public class UserRequest {
    final FlipboardManager manager;

    public UserRequest(FlipboardManager manager) {
        this.manager = manager;
    }

    public void submit(FlapCallback callback) {
        // The revision is sent as the string "-1", and the uid is left in the path template rather
        // than added here.
        manager.getFlap().get("v1/flipboard/userInfo/{uid}", Flap.params("revision", "-1"), UserInfo.class, callback);
    }
}

package flipboard.service;

import flipboard.model.UserState;

/**
 * Downloads and uploads the user's state (sections, mutes and the rest kept on the server). Both
 * replies are a UserState whose revision is the server's.
 */
public class UserStateRequest {
    final Flap flap;
    final User user;

    public UserStateRequest(Flap flap, User user) {
        this.flap = flap;
        this.user = user;
    }

    /**
     * Gets the state; a reply with "unmodified" set means the given revision is current.
     */
    public void getState(int revision, FlapCallback callback) {
        // The revision is sent in decimal, and the uid stays a template in the path, unlike in
        // putState.
        flap.get("v1/flipboard/userState/{uid}", Flap.params("revision", String.valueOf(revision)),
                UserState.class, callback);
    }

    /**
     * Puts the state under this request's user, who may no longer be the app's current user.
     */
    public void putState(UserState state, FlapCallback callback) {
        // The uid is read when the request is sent, from the user this request was built for.
        flap.postJson("v1/flipboard/putState/" + user.uid, state, UserState.class, callback);
    }
}

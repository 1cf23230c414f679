package flipboard.model;

import java.util.List;

/**
 * The server's reply about the user: accounts, magazines, profile privacy, counters and the user
 * state. The reply may hold the info itself or wrap it in {@link #userInfo}; {@link #get()} gives
 * the info either way.
 */
public class UserInfo {
    public boolean success;
    public UserInfo userInfo;
    public boolean privateProfile;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public List<Magazine> magazines;
    /**
     * The user's counters.
     */
    public FLObject userState;
    public UserState.State state;
    /**
     * The server's experiments for this user, as ExperimentManager.storeServerExperiments takes
     * them.
     */
    public FLObject experiments;

    /**
     * Only one level is unwrapped: the wrapped info's own userInfo is not followed.
     */
    public UserInfo get() {
        return userInfo != null ? userInfo : this;
    }

    /**
     * True when the reply carries no info at all.
     */
    public boolean empty() {
        // userState, privateProfile and experiments don't count, so a reply holding only counters
        // is still empty.
        return myServices == null && myReadLaterServices == null && magazines == null && state == null;
    }
}

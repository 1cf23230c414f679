package flipboard.service;

/**
 * One change to the user's state, applied by {@link User#pushState} under the user's lock; a
 * change that altered the state is then uploaded to the server.
 */
public interface UserStateChange {
    /**
     * Makes the change.
     *
     * @return true when the state changed and must be uploaded
     */
    boolean apply();
}

/*
 * A user-state change that adds one domain to mutedSourceDomains. The contains check keeps
 * duplicates out. apply returns true whenever the state exists, even when the domain was already
 * muted.
 */
package flipboard.service;

/**
 * Adds a domain to the muted source domains of the user state.
 */
public final class MuteDomainRequest implements UserStateChange {

    final User user;
    final String domain;

    public MuteDomainRequest(User user, String domain) {
        this.user = user;
        this.domain = domain;
    }

    @Override
    public final boolean apply() {
        boolean stateExists = user.userState != null && user.userState.state != null && user.userState.state.data != null;
        if (stateExists && !user.userState.state.data.mutedSourceDomains.contains(domain)) {
            user.userState.state.data.mutedSourceDomains.add(domain);
        }
        return stateExists;
    }

}

package flipboard.service;

import java.util.List;

/**
 * Removes a list of domains from the muted source domains of the user state.
 */
public final class UnmuteDomainsChange implements UserStateChange {

    final User user;
    final List domains;

    public UnmuteDomainsChange(User user, List domains) {
        this.user = user;
        this.domains = domains;
    }

    @Override
    public final boolean apply() {
        boolean stateExists = user.userState != null && user.userState.state != null && user.userState.state.data != null;
        if (stateExists) {
            user.userState.state.data.mutedSourceDomains.removeAll(domains);
        }
        return stateExists;
    }

}

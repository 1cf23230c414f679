package flipboard.service;

import java.util.List;

/**
 * Sets the email addresses used for bug reporting in the user state.
 */
final class BugReportEmailsChange implements UserStateChange {

    final User user;
    final List emails;

    BugReportEmailsChange(User user, List emails) {
        this.user = user;
        this.emails = emails;
    }

    @Override
    public final boolean apply() {
        if (user.userState != null) {
            user.userState.state.data.emailAddressesForBugReporting = emails;
            // Clearing unmodified makes the server treat this state as changed.
            user.userState.state.unmodified = false;
        }
        return true;
    }

}

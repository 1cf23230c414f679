/*
 * A user-state change that adds a company id to the follow-prompt blacklist, creating the list on
 * first use. apply returns false when the id is already listed, so pushState queues no upload. It
 * expects userState to be non-null.
 */
package flipboard.service;

import java.util.ArrayList;
import java.util.List;

public final class ClearFollowPromptRequest implements UserStateChange {

    final User user;
    final String companyId;

    public ClearFollowPromptRequest(User user, String companyId) {
        this.user = user;
        this.companyId = companyId;
    }

    @Override
    public final boolean apply() {
        boolean result = true;
        List<String> blacklist = user.userState.state.data.flipboardCompanyFollowPromptBlacklist;
        if (blacklist == null) {
            blacklist = new ArrayList<String>();
            user.userState.state.data.flipboardCompanyFollowPromptBlacklist = blacklist;
        } else if (blacklist.contains(companyId)) {
            result = false;
        }
        if (result) {
            blacklist.add(companyId);
        }
        return result;
    }

}

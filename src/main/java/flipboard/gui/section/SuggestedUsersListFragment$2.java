package flipboard.gui.section;

import flipboard.model.SectionListItem;

import java.util.List;

/**
 * Shows the suggested people in the list.
 */
final class SuggestedUsersListFragment$2 implements Runnable {
    final SuggestedUsersListFragment fragment;
    final List<SectionListItem> users;

    SuggestedUsersListFragment$2(SuggestedUsersListFragment fragment, List<SectionListItem> users) {
        this.fragment = fragment;
        this.users = users;
    }

    @Override
    public final void run() {
        fragment.showUsers(users);
    }
}

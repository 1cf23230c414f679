package flipboard.gui.section;

import flipboard.model.SectionListResult;
import flipboard.service.FlapCallback;

/**
 * Receives the suggested people and hands them to the list on the main thread.
 */
final class SuggestedUsersListFragment$1 implements FlapCallback {
    final SuggestedUsersListFragment fragment;

    SuggestedUsersListFragment$1(SuggestedUsersListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void notifySuccess(Object result) {
        SectionListResult reply = (SectionListResult) result;
        if (reply.items != null && fragment.listView != null) {
            fragment.listView.post(new SuggestedUsersListFragment$2(fragment, reply.items));
        }
    }

    @Override
    public final void notifyFailure(String message) {
        SuggestedUsersListFragment.log.warning("suggested people could not be loaded: %s", message);
    }
}

/*
 * Section observer that turns section messages into work posted to the main thread. An end of
 * update posts a runnable carrying the refresh flag when the section has items. Without items, it
 * shows the empty state and posts a different runnable. An end of update also delivers any invite
 * held from an earlier ACCEPT_INVITE. New cover, sidebar and contributor messages each post their
 * own runnable.
 */
package flipboard.gui.section;

import flipboard.model.FLObject;
import flipboard.model.Invite;
import flipboard.service.Section;
import flipboard.toolbox.Observer;

final class SectionFragment$23 implements Observer {
    final SectionFragment fragment;

    SectionFragment$23(SectionFragment sectionFragment) {
        this.fragment = sectionFragment;
    }

    @Override
    public final void update(Object source, Object msg, Object arg) {
        Section.Message message = (Section.Message) msg;
        if (message == Section.Message.END_UPDATE) {
            if (SectionFragment.tabletLayout) {
                fragment.flipboardManager.postOnMainThread(new SectionFragment$34(fragment));
            }
            if (fragment.section.hasItems()) {
                // For END_UPDATE, arg must be an FLObject. Its "refresh" flag is read here, on the
                // observer's thread, and handed to the posted runnable.
                final boolean refresh = ((FLObject) arg).getBoolean("refresh");
                fragment.flipboardManager.postOnMainThread(new SectionFragment$45(fragment, refresh));
            } else {
                // The empty state is skipped while an invite is pending, and also when there is no
                // loading page.
                if (fragment.pendingInvite == null && fragment.loadingPage != null) {
                    fragment.loadingPage.showEmptyState();
                }
                fragment.flipboardManager.postOnMainThread(new SectionFragment$56(fragment));
            }
            if (fragment.pendingInvite != null) {
                // The invite is copied locally and the field cleared before posting, so it is
                // delivered once even if another END_UPDATE follows.
                final Invite invite = fragment.pendingInvite;
                fragment.pendingInvite = null;
                fragment.flipboardManager.postOnMainThread(new SectionFragment$58(fragment, invite));
            }
        } else if (message == Section.Message.NEW_COVER_ITEM) {
            fragment.flipboardManager.postOnMainThread(new SectionFragment$59(fragment));
        } else if (message == Section.Message.NEW_SIDEBAR_DATA) {
            fragment.flipboardManager.postOnMainThread(new SectionFragment$60(fragment));
            // The profile-shown log runs right away rather than in the posted runnable.
            fragment.logProfileShown();
        } else if (message == Section.Message.ACCEPT_INVITE) {
            // ACCEPT_INVITE only stores the invite, and nothing is shown until the next
            // END_UPDATE.
            fragment.pendingInvite = (Invite) arg;
        } else if (message == Section.Message.CONTRIBUTORS_CHANGED) {
            fragment.flipboardManager.postOnMainThread(new SectionFragment$2(fragment));
        }
    }

}

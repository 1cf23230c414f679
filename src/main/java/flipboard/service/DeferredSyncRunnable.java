/*
 * Uploads the user's pending state at once instead of waiting for the timer task that
 * User.scheduleSync set up. It takes the snapshot out of the User under user.lock and sends it
 * with UserStateRequest.putState. On the reply it updates state, revision, saved copy and sync
 * status the same way the scheduled task does. Unlike that task, it does not check connectivity
 * before sending.
 */
package flipboard.service;

import flipboard.model.UserState;

final class DeferredSyncRunnable implements Runnable {
    final User user;

    DeferredSyncRunnable(User user) {
        this.user = user;
    }

    /**
     * Takes the pending state and uploads it straight away, as the scheduled upload would have.
     * With nothing pending, a user that is no longer the manager's current user is released.
     */
    @Override
    public final void run() {
        if (user.pendingState != null) {
            final UserState stateToPut = user.pendingState;
            final long syncRequestedAt = user.syncNeeded;
            // The three fields are cleared together under the user's lock, as the scheduled task
            // does. A change made while the request is in flight therefore builds a new snapshot
            // instead of joining this one.
            synchronized (user.lock) {
                // The scheduled upload skips once it is no longer the user's sync task.
                user.syncTask = null;
                user.pendingState = null;
                user.syncNeeded = 0;
            }
            Flap flap = FlipboardManager.instance.getFlap();
            FlapCallback callback = new FlapCallback() {
                @Override
                public final void notifySuccess(Object data) {
                    UserState state = (UserState) data;
                    if (state.success) {
                        // On success the uploaded snapshot becomes the user's state with the
                        // server's revision and is saved. Positions are then renumbered to list
                        // indices, so positions 0, 1, 3 become 0, 1, 2.
                        user.userState = stateToPut;
                        User.log.debug("put state succeeded: revision %s => %s", user.userState.state.revision, state.revision);
                        user.userState.state.revision = state.revision;
                        user.saveUserState();
                        user.setSyncState(User.Message.SYNC_SUCCEEDED);
                        for (int i = user.sections.size() - 1; i >= 0; i--) {
                            Section section = user.sections.get(i);
                            if (section.position != i) {
                                section.position = i;
                            }
                        }
                    } else {
                        // A refused state triggers fetchUserInfo, and that fetch decides the
                        // reported sync result. The fetch reports failure at once if another
                        // change is already pending.
                        User.log.debug("put state failed: %s", state);
                        user.fetchUserInfo(new FlapCallback() {
                            @Override
                            public final void notifySuccess(Object data) {
                                user.setSyncState(User.Message.SYNC_SUCCEEDED);
                            }
                            @Override
                            public final void notifyFailure(String errorMessage) {
                                user.setSyncState(User.Message.SYNC_FAILED);
                            }
                        });
                    }
                }
                @Override
                public final void notifyFailure(String errorMessage) {
                    // A transport failure only reports SYNC_FAILED; this callback does not
                    // reschedule the snapshot.
                    User.log.debug("PutState failure: %s", errorMessage);
                    user.setSyncState(User.Message.SYNC_FAILED);
                }
            };
            (new UserStateRequest(flap, user)).putState(stateToPut, callback);
        } else if (!user.uid.equals(user.manager.user.uid)) {
            user.manager.releaseUser(user);
        }
    }

}

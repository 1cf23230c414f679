package flipboard.service;

import rx.functions.Action1;

/**
 * Notes a failed unread-count request of the user; the count it held stays as it was.
 */
final class UnreadCountErrorHandler implements Action1<Throwable> {
    final User user;

    UnreadCountErrorHandler(User user) {
        this.user = user;
    }

    @Override
    public final void call(Throwable throwable) {
        // Only logs: unreadCount is read for the message and left unchanged.
        User.log.warning("unread count for %s failed, keeping %d: %s", user.uid, user.unreadCount, throwable);
    }
}

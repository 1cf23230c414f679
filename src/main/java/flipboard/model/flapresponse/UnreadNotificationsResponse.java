package flipboard.model.flapresponse;

import flipboard.model.FLObject;

/**
 * The server's unread counts of the user's notification sections, by section remote id.
 */
public class UnreadNotificationsResponse {
    public boolean success;
    public FLObject unreadCounts;

    /**
     * The unread count of the section; 0 when the reply has none for it.
     */
    public int getUnreadCount(String remoteId) {
        Object count = unreadCounts == null ? null : unreadCounts.get(remoteId);
        return count instanceof Number ? ((Number) count).intValue() : 0;
    }
}

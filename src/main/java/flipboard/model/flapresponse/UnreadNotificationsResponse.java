package flipboard.model.flapresponse;

import java.util.List;

/**
 * The server's unread counts of the user's notification sections.
 */
public class UnreadNotificationsResponse {
    public boolean success;
    public List<Result> results;

    /**
     * The unread count of one section.
     */
    public static class Result {
        public String remoteid;
        public int unreadCount;
    }

    /**
     * The unread count of the section; 0 when the reply has none for it.
     */
    public int getUnreadCount(String remoteId) {
        // Gives the first matching result. A null remoteId never matches, and a missing result and
        // a zero count both give 0.
        if (results != null) {
            for (Result result : results) {
                if (result.remoteid != null && result.remoteid.equals(remoteId)) {
                    return result.unreadCount;
                }
            }
        }
        return 0;
    }
}

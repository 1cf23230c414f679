package flipboard.model.flapresponse;

import flipboard.model.Magazine;

import java.util.List;

/**
 * The server's magazines recommended for topics, one list per topic.
 */
public class RecommendedMagazinesResponse {
    public boolean success;
    public List<TopicMagazines> results;

    /**
     * The magazines for one topic.
     */
    public static class TopicMagazines {
        public String topicId;
        public List<Magazine> magazines;
    }

    /**
     * The magazines recommended for the topic, or null when there are none for it.
     */
    public List<Magazine> getResultsForTopic(String topicId) {
        if (results != null) {
            for (TopicMagazines entry : results) {
                if (entry.topicId != null && entry.topicId.equals(topicId)) {
                    return entry.magazines;
                }
            }
        }
        return null;
    }
}

package flipboard.model.flapresponse;

import flipboard.model.Magazine;

import java.util.HashMap;
import java.util.List;

/**
 * The server's magazines recommended for topics: a list per topic id. (The map is declared as a
 * HashMap so it is read with typed values, not as a free-form object.)
 */
public class RecommendedMagazinesResponse {
    public boolean success;
    public HashMap<String, List<Magazine>> results;

    /**
     * The magazines recommended for the topic, or null when there are none for it.
     */
    public List<Magazine> getResultsForTopic(String topicId) {
        // Gives null both when the reply has no map and when the topic is missing from it.
        return results == null ? null : results.get(topicId);
    }
}

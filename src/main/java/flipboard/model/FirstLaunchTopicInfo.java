package flipboard.model;

import flipboard.util.Log;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The topics of the first-launch picker: shown first as they are, then shuffled, then on request,
 * and a hierarchy of topics with their children.
 */
public class FirstLaunchTopicInfo {
    public List<TopicInfo> alwaysFirstTrancheTopics;
    public List<TopicInfo> secondTrancheTopics;
    public List<TopicInfo> thirdTrancheTopics;
    public List<TopicInfo> topicHierarchy;

    /**
     * Logs each topic id that appears more than once across the tranches and the hierarchy.
     */
    public void checkDuplicates() {
        // One set spans all four lists and the children, so a topic in both a tranche and the
        // hierarchy is reported too.
        Set<String> seen = new HashSet<>();
        for (TopicInfo topic : all()) {
            // Only logged; the duplicate stays in place.
            if (!seen.add(topic.remoteid)) {
                Log.main.warning("duplicate first launch topic: %s", topic.remoteid);
            }
        }
    }

    /**
     * Removes the given topics (matched by id) from the tranches and the hierarchy; null removes
     * nothing.
     */
    public void removeTopics(List<TopicInfo> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        // Matching is by id, so a different TopicInfo object for the same topic is removed too.
        Set<String> ids = new HashSet<>();
        for (TopicInfo topic : topics) {
            ids.add(topic.remoteid);
        }
        remove(alwaysFirstTrancheTopics, ids);
        remove(secondTrancheTopics, ids);
        remove(thirdTrancheTopics, ids);
        remove(topicHierarchy, ids);
        // Runs after the hierarchy is filtered, so only surviving parents are walked; a removed
        // parent takes its children with it.
        if (topicHierarchy != null) {
            for (TopicInfo parent : topicHierarchy) {
                remove(parent.children, ids);
            }
        }
    }

    private static void remove(List<TopicInfo> list, Set<String> ids) {
        if (list != null) {
            // Removing through the iterator keeps the loop valid; the lists must be modifiable.
            for (Iterator<TopicInfo> it = list.iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().remoteid)) {
                    it.remove();
                }
            }
        }
    }

    private List<TopicInfo> all() {
        List<TopicInfo> all = new ArrayList<>();
        for (List<TopicInfo> list : new List[]{alwaysFirstTrancheTopics, secondTrancheTopics, thirdTrancheTopics, topicHierarchy}) {
            if (list != null) {
                all.addAll(list);
            }
        }
        // Only one level of children is walked.
        if (topicHierarchy != null) {
            for (TopicInfo parent : topicHierarchy) {
                if (parent.children != null) {
                    all.addAll(parent.children);
                }
            }
        }
        return all;
    }
}

package flipboard.model;

import java.util.List;

/**
 * A topic offered in the topic picker, possibly with narrower topics under it.
 */
public class TopicInfo {
    public String remoteid;
    public String title;
    public String feedType;
    /**
     * Narrower topics, each a TopicInfo of its own, so the tree can nest to any depth.
     */
    public List<TopicInfo> children;
    public boolean isSelected;
}

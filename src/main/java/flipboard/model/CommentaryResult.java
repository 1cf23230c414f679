package flipboard.model;

import java.util.List;

/**
 * The server's reply to a commentary request: one entry per requested id.
 */
public class CommentaryResult {
    public boolean success;
    public List<Item> items;

    /**
     * The comments and counts of one item.
     */
    public static class Item {
        /**
         * The requested id this entry answers; the counts read as 0 when the server leaves them
         * out.
         */
        public String id;
        public List<Commentary> commentary;
        public int likeCount;
        public int shareCount;
    }
}

package flipboard.model;

/**
 * The server's reply to expanding a short link: the full URL and the data the link was made with.
 */
public class LengthenURLResponse {
    public boolean success;
    public Result result;

    public static class Result {
        public String url;
        /**
         * The share data the link was made with.
         */
        public FlipItExtras branch_share;
    }
}

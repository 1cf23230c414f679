package flipboard.model;

/**
 * Something that comments, likes and shares are fetched for.
 */
public interface HasCommentaryItem {
    /**
     * Takes the fetched commentary; {@code notify} tells whether observers hear of the change.
     */
    void setCommentary(CommentaryResult.Item commentary, boolean notify);
}

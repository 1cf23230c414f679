package flipboard.model;

import java.util.List;

/**
 * The server's list of the user's magazines.
 */
public class MagazineListResult {
    public boolean success;
    /**
     * Null when the reply has no such field.
     */
    public List<Magazine> magazines;
}

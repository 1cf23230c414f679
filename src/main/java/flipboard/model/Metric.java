package flipboard.model;

/**
 * A counter shown on a profile, such as the number of followers: its type and its raw value.
 */
public class Metric {
    public String type;
    /**
     * Kept as the server's text; it is not parsed as a number here.
     */
    public String raw;
}

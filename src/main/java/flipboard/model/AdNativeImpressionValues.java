package flipboard.model;

/**
 * The metric values an ad item reports when the user flips or comments on it.
 */
public class AdNativeImpressionValues {
    /**
     * Both values are kept as the server sends them; either may be null.
     */
    public String flip;
    public String comment;
}

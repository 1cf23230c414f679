package flipboard.model;

/**
 * An invitation to contribute to a magazine.
 */
public class Invite {
    /**
     * The magazine as its flip target, as in Magazine.magazineTarget.
     */
    public String magazineTarget;
    public String inviteToken;
    public String title;
    public String authorDisplayName;
}

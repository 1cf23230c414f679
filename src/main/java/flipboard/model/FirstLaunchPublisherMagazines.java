package flipboard.model;

import java.util.List;

/**
 * The publishers' magazines offered in a row of the first-launch picker.
 */
public class FirstLaunchPublisherMagazines {
    /**
     * Null when the reply has no such field.
     */
    public List<Magazine> magazines;
}

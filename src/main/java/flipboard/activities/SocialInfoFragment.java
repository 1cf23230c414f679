package flipboard.activities;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The social side of an item: its likes, shares and comments.
 */
public final class SocialInfoFragment {
    /**
     * The services whose comments are fetched in full, with the signed-in user's name, rather than
     * as the summary every service gives.
     */
    public static final List<String> fullCommentaryServices =
            Collections.unmodifiableList(Arrays.asList("twitter", "facebook", "googleplus"));

    /**
     * Holds constants only and is never instantiated.
     */
    private SocialInfoFragment() {
    }
}

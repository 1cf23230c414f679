package flipboard.activities;

/**
 * Defaults of the user's settings that several screens read.
 */
public final class UsageKeys {
    /** Whether animated GIFs play, until the user sets "animate_gifs". */
    public static final boolean ANIMATE_GIFS_DEFAULT = true;
}

package flipboard.model;

import java.util.List;

/**
 * The hints config: the tips the app can show over its screens.
 */
public class ConfigHints {
    public List<Hint> hints;

    /**
     * One tip: a pulsing spot over a control, with an optional dimmed background. A modal hint
     * takes every touch until it is dismissed.
     */
    public static class Hint {
        public String id;
        public boolean modal;
        /**
         * A missing boolean reads as false and a missing opacity as 0, the Java defaults.
         */
        public boolean hidePulse;
        /**
         * 0 to 1.
         */
        public float pulseOpacity;
        /**
         * 0 to 1; 0 leaves the background clear.
         */
        public float backgroundOpacity;
    }
}

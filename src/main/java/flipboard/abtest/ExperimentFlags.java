package flipboard.abtest;

/**
 * Most these fields are set by ExperimentManager.
 */
public final class ExperimentFlags {
    /**
     * Defaults here hold until server experiments are applied, and again for any experiment the
     * server omits.
     */
    public static boolean experiment78Enabled = false;
    public static int experiment108Variant = 1;
    static boolean experiment112Enabled = false;
    public static boolean experiment186Enabled = true;
    public static boolean experiment186Group3 = false;
}

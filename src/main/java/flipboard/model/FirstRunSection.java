package flipboard.model;

/**
 * A section offered or added at first launch.
 */
public class FirstRunSection {
    public String remoteid;
    public String title;
    /**
     * The kind of section, named like the feedType of other section classes.
     */
    public String feedType;
    /**
     * The place in the picker, as a string.
     */
    public String position;
    /**
     * Added without the user picking it.
     */
    public boolean preselected;
}

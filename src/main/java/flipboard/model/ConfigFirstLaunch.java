package flipboard.model;

import java.util.List;

/**
 * The first-launch config: the sections a new user starts with and the ones offered to pick from.
 */
public class ConfigFirstLaunch {
    /**
     * The field names match the config's keys exactly, capital letters included.
     */
    public List<FirstRunSection> DefaultSections;
    /**
     * The sections added after the topic picker, when the app uses them instead of the defaults.
     */
    public List<FirstRunSection> TopicPickerDefaultSections;
    public List<FirstRunSection> SectionsToChooseFrom;
}

package flipboard.service;

import android.os.Bundle;

import flipboard.util.Callback2;

import java.util.ArrayList;
import java.util.List;

/**
 * Fetches a set of sections in one go: sections are added first, then {@link #start()} fetches
 * each of them, each reporting to its own callback.
 */
public class SectionFetcher {
    final User user;
    final boolean force;
    /**
     * The two lists stay parallel: the callback at index i belongs to the section at index i.
     */
    private final List<Section> sections = new ArrayList<>();
    private final List<Callback2> callbacks = new ArrayList<>();

    public SectionFetcher(User user, boolean force) {
        this.user = user;
        this.force = force;
    }

    public void addSection(Section section, Callback2 callback, Bundle extras) {
        sections.add(section);
        callbacks.add(callback);
    }

    public void start() {
        for (int i = 0; i < sections.size(); i++) {
            // Sections are fetched in the order they were added, each with the fetcher's force
            // flag.
            sections.get(i).fetch(force, callbacks.get(i), null);
        }
    }
}

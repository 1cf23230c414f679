package flipboard.service;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The listeners of one config file: whoever loads the file reports each outcome here, and every
 * listener still subscribed hears it. A listener removed stops hearing at once.
 */
public class ConfigSubscription {
    public final String fileName;
    /**
     * Copy-on-write lets a listener subscribe or unsubscribe from inside a callback without
     * breaking the loop, and lets the notify methods run without a lock.
     */
    private final List<ConfigFileListener> listeners = new CopyOnWriteArrayList<>();

    public ConfigSubscription(String fileName) {
        this.fileName = fileName;
    }

    public void addListener(ConfigFileListener listener) {
        // A listener added twice is kept twice and hears each outcome twice; removeListener drops
        // one copy.
        listeners.add(listener);
    }

    public void removeListener(ConfigFileListener listener) {
        listeners.remove(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }

    public void notifyLoaded(byte[] contents, boolean fromNetwork) {
        for (ConfigFileListener listener : listeners) {
            listener.onFileLoaded(fileName, contents, fromNetwork);
        }
    }

    public void notifyUnchanged() {
        for (ConfigFileListener listener : listeners) {
            listener.onFileUnchanged(fileName);
        }
    }

    public void notifyFailed() {
        for (ConfigFileListener listener : listeners) {
            listener.onFileFailed(fileName);
        }
    }

    public void notifyUnavailable() {
        for (ConfigFileListener listener : listeners) {
            listener.onFileUnavailable(fileName);
        }
    }
}

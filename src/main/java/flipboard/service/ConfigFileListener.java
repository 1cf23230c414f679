package flipboard.service;

/**
 * Hears about a config file the app loads from the server (or its bundled copy): its contents
 * when loaded, or that it did not change, failed to load or is not offered.
 */
public interface ConfigFileListener {
    /**
     * @param fromNetwork false when the contents come from the kept or bundled copy
     */
    void onFileLoaded(String fileName, byte[] contents, boolean fromNetwork);

    /**
     * The file is the same as the contents last delivered, so by default there is nothing to take in.
     */
    default void onFileUnchanged(String fileName) {
    }

    /**
     * Also reached through onFileUnavailable unless a listener overrides that.
     */
    void onFileFailed(String fileName);

    /**
     * The server does not offer the file; by default handled as a failure.
     */
    default void onFileUnavailable(String fileName) {
        onFileFailed(fileName);
    }
}

package flipboard.json;

/**
 * Reads a stream of JSON values one at a time. A value that cannot be read ends the iteration;
 * close it when done.
 */
public interface JsonIterator<T> {
    boolean hasNext();

    T next();

    /**
     * Call also when the iteration ended early, so the input is released.
     */
    void close();
}

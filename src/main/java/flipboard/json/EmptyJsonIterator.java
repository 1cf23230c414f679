package flipboard.json;

import java.util.NoSuchElementException;

/**
 * The iterator over nothing, handed out when the input could not be opened.
 */
public final class EmptyJsonIterator<T> implements JsonIterator<T> {
    @Override
    public boolean hasNext() {
        return false;
    }

    @Override
    public T next() {
        throw new NoSuchElementException();
    }

    /**
     * Nothing to release, as no input was opened.
     */
    @Override
    public void close() {
    }
}

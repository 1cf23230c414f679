/*
 * Puts a Jackson mapping iterator behind the JsonIterator contract, turning read errors into the
 * end of the iteration so callers need no exception handling.
 */
package flipboard.json;

import com.fasterxml.jackson.databind.MappingIterator;

import java.io.IOException;
import java.util.NoSuchElementException;

/**
 * Iterates the values of a Jackson {@link MappingIterator}. A value that fails to read is printed
 * and ends the iteration.
 */
public final class ValueJsonIterator<T> implements JsonIterator<T> {
    private final MappingIterator<T> iterator;
    /**
     * Once set by either method it stays set: hasNext then returns false and next throws, even if
     * the stream could go on.
     */
    private boolean failed;

    public ValueJsonIterator(MappingIterator<T> iterator) {
        this.iterator = iterator;
    }

    @Override
    public boolean hasNext() {
        try {
            return !failed && iterator.hasNextValue();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            failed = true;
            return false;
        }
    }

    @Override
    public T next() {
        if (failed) {
            throw new NoSuchElementException();
        }
        try {
            return iterator.nextValue();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            failed = true;
            // The caller gets this null as an element; the following hasNext returns false.
            return null;
        }
    }

    @Override
    public void close() {
        try {
            iterator.close();
        } catch (IOException e) {
            // Printed rather than thrown, since close declares no checked exception.
            e.printStackTrace();
        }
    }
}

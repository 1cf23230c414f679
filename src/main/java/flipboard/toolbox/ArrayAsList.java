package flipboard.toolbox;

import java.util.AbstractList;
import java.util.RandomAccess;

/**
 * A fixed-size list backed by the given array: writes go through to the array, and the list can
 * neither grow nor shrink.
 */
public final class ArrayAsList<T> extends AbstractList<T> implements RandomAccess {
    /**
     * This is the caller's array itself, not a copy: changes to the array show in the list, and
     * set writes into it.
     */
    private final T[] items;

    public ArrayAsList(T[] items) {
        this.items = items;
    }

    @Override
    public T get(int index) {
        return items[index];
    }

    /**
     * add and remove are left to AbstractList, which throws UnsupportedOperationException.
     */
    @Override
    public T set(int index, T item) {
        T old = items[index];
        items[index] = item;
        return old;
    }

    @Override
    public int size() {
        return items.length;
    }
}

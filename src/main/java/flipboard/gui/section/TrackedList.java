/*
 * Wraps a List and forwards each List call to it unchanged, adding no state of its own. The
 * wrapped list is chosen by whoever builds the wrapper, so iteration while the list changes,
 * random-access speed and which operations are supported all come from that list.
 */
package flipboard.gui.section;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * A list that hands every call to the list it wraps, so each of the fragment's item and group
 * lists can be backed by the kind of list that suits it (array, linked or copy-on-write) and keep
 * that list's iteration rules.
 */
public final class TrackedList<T> implements List<T> {
    /**
     * The list every call goes to. It is held, not copied, so changes made to it elsewhere show
     * through this wrapper, and changes made through the wrapper reach it.
     */
    private final List<T> list;

    public TrackedList(List<T> list) {
        this.list = list;
    }

    @Override public int size() { return list.size(); }
    @Override public boolean isEmpty() { return list.isEmpty(); }
    @Override public boolean contains(Object o) { return list.contains(o); }
    /**
     * Iterators, list iterators and sub-lists are the wrapped list's own, so edits through them
     * change the wrapped list directly and keep its fail-fast or snapshot rules.
     */
    @Override public Iterator<T> iterator() { return list.iterator(); }
    @Override public Object[] toArray() { return list.toArray(); }
    @Override public <A> A[] toArray(A[] a) { return list.toArray(a); }
    @Override public boolean add(T t) { return list.add(t); }
    @Override public boolean remove(Object o) { return list.remove(o); }
    @Override public boolean containsAll(Collection<?> c) { return list.containsAll(c); }
    @Override public boolean addAll(Collection<? extends T> c) { return list.addAll(c); }
    @Override public boolean addAll(int index, Collection<? extends T> c) { return list.addAll(index, c); }
    @Override public boolean removeAll(Collection<?> c) { return list.removeAll(c); }
    @Override public boolean retainAll(Collection<?> c) { return list.retainAll(c); }
    @Override public void clear() { list.clear(); }
    @Override public T get(int index) { return list.get(index); }
    @Override public T set(int index, T element) { return list.set(index, element); }
    @Override public void add(int index, T element) { list.add(index, element); }
    @Override public T remove(int index) { return list.remove(index); }
    @Override public int indexOf(Object o) { return list.indexOf(o); }
    @Override public int lastIndexOf(Object o) { return list.lastIndexOf(o); }
    @Override public ListIterator<T> listIterator() { return list.listIterator(); }
    @Override public ListIterator<T> listIterator(int index) { return list.listIterator(index); }
    @Override public List<T> subList(int fromIndex, int toIndex) { return list.subList(fromIndex, toIndex); }
    /**
     * Equality, hash code and text all come from the wrapped list, so a wrapper compares against
     * any other list by the wrapped list's element rules.
     */
    @Override public boolean equals(Object o) { return list.equals(o); }
    @Override public int hashCode() { return list.hashCode(); }
    @Override public String toString() { return list.toString(); }
}

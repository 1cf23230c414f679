/*
 * Keeps a list of observers and calls each one with a message and an argument. addObserver and
 * removeObserver are synchronized and replace the whole array instead of editing it, so
 * notifyObservers can loop without the lock over the array it read first. Observers added or
 * removed during a notification take effect on the next one. Observers receive self(), which is
 * this list cast to E unless a subclass returns something else.
 */
package flipboard.toolbox;

public class ObserverList<E, M, A> {
    /**
     * A shared zero-length array is both the starting state and the state after the last removal,
     * so an empty list allocates nothing.
     */
    public static final Object[] EMPTY = new Object[0];
    /**
     * Copy-on-write array: writers swap in a new array under the lock, so notifyObservers reads it
     * without locking. Transient, so it is never written with a model's JSON.
     */
    public transient Object[] observers = EMPTY;

    public final boolean hasObservers() {
        return observers.length > 0;
    }

    @SuppressWarnings("unchecked")
    public E self() {
        return (E) this;
    }

    public final synchronized void addObserver(Observer<E, M, A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }

        final Object[] oldArray = observers;
        final int length = oldArray.length;

        Object[] newArray = new Object[length + 1];
        System.arraycopy(oldArray, 0, newArray, 0, length);
        newArray[length] = observer;
        observers = newArray;
    }

    public final synchronized void removeObserver(Observer<E, M, A> observer) {
        if (observer == null) {
            throw new NullPointerException("null observer");
        }

        // Scans from the end so that shrinking the array never moves an entry not yet checked.
        // Every entry identical to observer is removed, and an observer that is not present leaves
        // the array unchanged.
        for (int i = observers.length; --i >= 0; ) {
            if (observers[i] == observer) {
                if (observers.length == 1) {
                    observers = EMPTY;
                } else {
                    Object[] oldArray = observers;
                    Object[] newArray = new Object[oldArray.length - 1];
                    System.arraycopy(oldArray, 0, newArray, 0, i);
                    if (i + 1 < oldArray.length) {
                        System.arraycopy(oldArray, i + 1, newArray, i, oldArray.length - (i + 1));
                    }
                    observers = newArray;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public final void notifyObservers(M message, A args) {
        final Object[] oldArray = observers;
        int i = 0;
        for (int length = oldArray.length; i < length; i++) {
            final Observer observer = (Observer) oldArray[i];
            if (observer != null) {
                observer.update(self(), message, args);
            }
        }
    }
}

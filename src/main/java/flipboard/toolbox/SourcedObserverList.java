/*
 * An observer list whose observers receive the source given to the constructor instead of the list
 * itself.
 */
package flipboard.toolbox;

public final class SourcedObserverList<E, M, A> extends ObserverList<E, M, A> {
    final E source;

    public SourcedObserverList(E source) {
        this.source = source;
    }

    @Override
    public final E self() {
        return source;
    }
}

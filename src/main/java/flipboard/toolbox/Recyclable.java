package flipboard.toolbox;

/**
 * An object kept in an {@link ObjectPool}: told when it goes into the pool (reset its state there)
 * and when it is taken out again.
 */
public interface Recyclable {
    /**
     * Both calls run while the pool holds its lock: onAddToBin before the object is stored,
     * onRemoveFromBin after it is taken out.
     */
    void onAddToBin(ObjectPool pool);

    void onRemoveFromBin(ObjectPool pool);
}

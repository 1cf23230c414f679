package flipboard.toolbox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A pool of reusable objects kept by key (for example a class or a view type). {@link #obtain}
 * returns null when nothing of that key is pooled, so the caller creates a new one; {@link #release}
 * keeps at most the per-key limit and drops the rest. Objects that are {@link Recyclable} are told
 * when they go in and come out. Thread-safe.
 */
public final class ObjectPool<K> {
    private final Map<K, List<Object>> bins;
    private final int maxPerKey;

    public ObjectPool(int expectedKeys, int maxPerKey) {
        // At least one bucket, so an expected count of zero or less is still valid.
        this.bins = new HashMap<>(Math.max(1, expectedKeys));
        this.maxPerKey = maxPerKey;
    }

    public synchronized <T> T obtain(K key, Class<T> cls) {
        List<Object> bin = bins.get(key);
        if (bin == null || bin.isEmpty()) {
            return null;
        }
        // Taking the last object means the ArrayList moves no other elements.
        Object object = bin.remove(bin.size() - 1);
        if (object instanceof Recyclable) {
            ((Recyclable) object).onRemoveFromBin(this);
        }
        // An object not of cls throws ClassCastException here, after it has already left the pool.
        return cls.cast(object);
    }

    public synchronized void release(K key, Object object) {
        List<Object> bin = bins.get(key);
        if (bin == null) {
            // Even a release that is rejected below creates the empty bin for the key.
            bin = new ArrayList<>(maxPerKey);
            bins.put(key, bin);
        }
        // A null object is ignored, and a full bin drops the object without telling it anything.
        if (object == null || bin.size() >= maxPerKey) {
            return;
        }
        // onAddToBin runs under the pool's lock, before anyone can obtain the object again.
        if (object instanceof Recyclable) {
            ((Recyclable) object).onAddToBin(this);
        }
        bin.add(object);
    }
}

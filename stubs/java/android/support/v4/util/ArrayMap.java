// Stand-in for the Android support library (android.support.v4.util.ArrayMap), handing on to the
// framework's android.util.ArrayMap.
package android.support.v4.util;

import java.util.AbstractMap;
import java.util.Set;

/**
 * A memory-lean Map whose entries live in a framework ArrayMap.
 */
public class ArrayMap<K, V> extends AbstractMap<K, V> {
    private final android.util.ArrayMap<K, V> map;

    public ArrayMap() {
        map = new android.util.ArrayMap<>();
    }

    public ArrayMap(int capacity) {
        map = new android.util.ArrayMap<>(capacity);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return map.entrySet();
    }
}

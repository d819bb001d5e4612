/*
 * Wraps an access-ordered LinkedHashMap, so each get or put marks its key as most recent. A put
 * that grows the map past capacity evicts the least recently used entry, and every method locks on
 * the cache.
 */
package com.dw.btime.mediapicker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the most recently used {@code capacity} entries.
 */
public class LruCache<K, V> {
    private final LinkedHashMap<K, V> mMap;

    public LruCache(final int capacity) {
        mMap = new LinkedHashMap<K, V>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                return size() > capacity;
            }
        };
    }

    public synchronized V put(K key, V value) {
        return mMap.put(key, value);
    }

    public synchronized V get(K key) {
        return mMap.get(key);
    }

    public synchronized void clear() {
        mMap.clear();
    }
}

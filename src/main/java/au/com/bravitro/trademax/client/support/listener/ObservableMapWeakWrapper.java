/*
 * Wraps an ObservableMap and passes every Map operation to it unchanged. The overridden listener
 * methods accept only WeakMapChangeListener or WeakInvalidationListener instances and throw
 * IllegalArgumentException for any other listener. A null listener passes the check and goes
 * straight to the backing map. A strong listener must be added and removed through the explicitly
 * named addStrongListener and removeStrongListener methods, which skip the check.
 */
package au.com.bravitro.trademax.client.support.listener;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableMap;
import javafx.collections.WeakMapChangeListener;

import javax.annotation.Nonnull;

public class ObservableMapWeakWrapper<K, V> implements ObservableMap<K, V> {
    /**
     * All data and listeners live in this backing map. Changes made through the wrapper or
     * directly on the map are both seen by every registered listener.
     */
    private final ObservableMap<K, V> map;

    public ObservableMapWeakWrapper(ObservableMap<K, V> map) {
        this.map = map;
    }

    @Override
    public void addListener(MapChangeListener<? super K, ? super V> mapChangeListener) {
        // Rejects strong listeners before they reach the map, so listeners added here cannot keep
        // their owners alive.
        if (mapChangeListener != null && !(mapChangeListener instanceof WeakMapChangeListener)) {
            throw new IllegalArgumentException("Must use WeakMapChangeListener");
        }
        map.addListener(mapChangeListener);
    }

    @Override
    public void removeListener(MapChangeListener<? super K, ? super V> mapChangeListener) {
        // Removal is checked as well, so a listener added through addStrongListener can only be
        // removed through removeStrongListener.
        if (mapChangeListener != null && !(mapChangeListener instanceof WeakMapChangeListener)) {
            throw new IllegalArgumentException("Must use WeakMapChangeListener");
        }
        map.removeListener(mapChangeListener);
    }

    @Override
    public void addListener(InvalidationListener invalidationListener) {
        // Same weak-only rule as for map change listeners, applied to invalidation listeners.
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        map.addListener(invalidationListener);
    }

    @Override
    public void removeListener(InvalidationListener invalidationListener) {
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        map.removeListener(invalidationListener);
    }

    /**
     * Skips the weak-only check. The map then holds this listener strongly until
     * removeStrongListener is called with the same instance.
     */
    public void addStrongListener(MapChangeListener<? super K, ? super V> mapChangeListener) {
        map.addListener(mapChangeListener);
    }

    public void removeStrongListener(MapChangeListener<? super K, ? super V> mapChangeListener) {
        map.removeListener(mapChangeListener);
    }

    public void addStrongListener(InvalidationListener invalidationListener) {
        map.addListener(invalidationListener);
    }

    public void removeStrongListener(InvalidationListener invalidationListener) {
        map.removeListener(invalidationListener);
    }

    @Override
    public void clear() {
        map.clear();
    }

    @Override
    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    @Override
    public boolean containsValue(Object value) {
        return map.containsValue(value);
    }

    @Nonnull
    @Override
    public Set<Entry<K, V>> entrySet() {
        // Returns the backing map's own view, so changes made through it act on the backing map.
        return map.entrySet();
    }

    @Override
    public boolean equals(Object o) {
        // Equality and the hash code both come from the backing map, so the wrapper compares like
        // the map it holds.
        return map.equals(o);
    }

    @Override
    public V get(Object key) {
        return map.get(key);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }

    @Override
    @Nonnull
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public V put(K key, V value) {
        return map.put(key, value);
    }

    @Override
    public void putAll(@Nonnull Map<? extends K, ? extends V> m) {
        map.putAll(m);
    }

    @Override
    public V remove(Object key) {
        return map.remove(key);
    }

    @Override
    public int size() {
        return map.size();
    }

    @Nonnull
    @Override
    public Collection<V> values() {
        return map.values();
    }
}

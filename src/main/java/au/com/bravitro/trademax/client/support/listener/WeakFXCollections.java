/*
 * Factory methods that create JavaFX observable collections and return them inside this package's
 * weak wrapper types. The map factory either builds a new observable hash map or wraps a map
 * supplied by the caller.
 */
package au.com.bravitro.trademax.client.support.listener;

import java.util.HashSet;
import java.util.LinkedList;

import javafx.collections.FXCollections;
import javafx.collections.ObservableMap;

public final class WeakFXCollections {
    private WeakFXCollections() {
    }

    public static <K, V> ObservableMapWeakWrapper<K, V> observableHashMap() {
        return new ObservableMapWeakWrapper<K, V>(FXCollections.<K, V>observableHashMap());
    }

    /**
     * The caller's map is wrapped, not copied. Listeners added to backingMap directly bypass the
     * wrapper's weak-only check but still receive changes made through the wrapper.
     */
    public static <K, V> ObservableMapWeakWrapper<K, V> observableHashMap(ObservableMap<K, V> backingMap) {
        return new ObservableMapWeakWrapper<K, V>(backingMap);
    }

    public static <E> ObservableListWeakWrapper<E> observableArrayList() {
        return new ObservableListWeakWrapper<E>(FXCollections.<E>observableArrayList());
    }

    public static <E> ObservableListWeakWrapper<E> observableLinkedList() {
        // Same as observableArrayList but backed by a LinkedList inside an observable list.
        return new ObservableListWeakWrapper<E>(FXCollections.<E>observableList(new LinkedList<E>()));
    }

    public static <E> ObservableSetWeakWrapper<E> observableHashSet() {
        // Backed by a HashSet, so element order is not kept.
        return new ObservableSetWeakWrapper<E>(FXCollections.observableSet(new HashSet<E>()));
    }

}

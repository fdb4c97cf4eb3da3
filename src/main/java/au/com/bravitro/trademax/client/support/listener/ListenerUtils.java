/*
 * Registers JavaFX listeners on observable values, lists, sets, maps and plain observables, and
 * returns a RemoveHandler whose remove() undoes that registration, so callers keep one object
 * rather than both the observable and the listener. The strong variants return anonymous handlers
 * that capture the observable and listener and call removeListener. The weak variants wrap the
 * listener in the matching JavaFX weak wrapper and register only the wrapper. They return a
 * private handler that also holds a strong reference to the original listener, so the listener
 * stays reachable while the handler is. Calling remove() on a weak handler detaches the wrapper
 * and drops both references.
 */
package au.com.bravitro.trademax.client.support.listener;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.MapChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.ObservableMap;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.collections.WeakMapChangeListener;

public class ListenerUtils {
    private ListenerUtils() {
    }

    public static <K, V> RemoveHandler addListener(final ObservableMap<K, V> observableMap, final MapChangeListener<K, V> listener) {
        observableMap.addListener(listener);
        // Each call to remove() repeats removeListener with the same captured listener, and the
        // handler keeps the map and listener reachable for as long as it exists.
        return new RemoveHandler() {
            @Override
            public void remove() {
                observableMap.removeListener(listener);
            }
        };
    }

    public static <K, V>  RemoveHandler addWeakListener(final ObservableMap<K, V> observableMap, final MapChangeListener<K, V> changeListener) {
        // The map stores only this wrapper, which refers to changeListener weakly, so the returned
        // handler is what keeps changeListener alive.
        WeakMapChangeListener<K, V> weakChangeListener = new WeakMapChangeListener<K, V>(changeListener);
        observableMap.addListener(weakChangeListener);
        return new WeakMapChangeListenerRemoveHandler<K, V>(observableMap, weakChangeListener, changeListener);
    }

    /**
     * Add a listener that can be removed
     *
     * @param observableValue
     *            The value to listen to
     * @param changeListener
     *            The listener
     * @param <T>
     *            Type of the value
     * @return A remove handler, to be called when listener should be removed.
     */
    public static <T> RemoveHandler addListener(final ObservableValue<T> observableValue, final ChangeListener<T> changeListener) {
        observableValue.addListener(changeListener);
        return new RemoveHandler() {
            @Override
            public void remove() {
                observableValue.removeListener(changeListener);
            }
        };
    }

    /**
     * Add a weak listener that can be removed
     *
     * @param observableValue
     *            The value to listen to
     * @param changeListener
     *            The listener
     * @param <T>
     *            Type of the value
     * @return A remove handler, to be called when listener should be removed.
     */
    public static <T> RemoveHandler addWeakListener(final ObservableValue<T> observableValue, final ChangeListener<T> changeListener) {
        // The observable holds only the weak wrapper. If the caller drops both changeListener and
        // the returned handler, the listener can be collected and stops receiving changes.
        WeakChangeListener<T> weakChangeListener = new WeakChangeListener<T>(changeListener);
        observableValue.addListener(weakChangeListener);
        return new WeakChangeListenerRemoveHandler<T>(observableValue, weakChangeListener, changeListener);
    }

    public static <T> RemoveHandler addListener(final ObservableList<T> observableList, final ListChangeListener<T> listChangeListener) {
        observableList.addListener(listChangeListener);
        return new RemoveHandler() {
            @Override
            public void remove() {
                observableList.removeListener(listChangeListener);
            }
        };
    }

    /**
     * This overload takes any Observable, so an invalidation listener can be attached to values,
     * lists, sets or maps through the same call.
     */
    public static RemoveHandler addListener(final Observable observable, final InvalidationListener listener) {
        observable.addListener(listener);
        return new RemoveHandler() {
            @Override
            public void remove() {
                observable.removeListener(listener);
            }
        };
    }

    public static <T> RemoveHandler addListener(final ObservableSet<T> observableSet, final SetChangeListener<T> setChangeListener) {
        observableSet.addListener(setChangeListener);
        return new RemoveHandler() {
            @Override
            public void remove() {
                observableSet.removeListener(setChangeListener);
            }
        };
    }

    /**
     * The list holds only the weak wrapper, and the returned handler keeps listChangeListener
     * reachable.
     */
    public static <T> RemoveHandler addWeakListener(final ObservableList<T> observableList, final ListChangeListener<T> listChangeListener) {
        WeakListChangeListener<T> weakChangeListener = new WeakListChangeListener<T>(listChangeListener);
        observableList.addListener(weakChangeListener);
        return new WeakListChangeListenerRemoveHandler<T>(observableList, weakChangeListener, listChangeListener);
    }

    /**
     * Undo handle for a weak value listener. Its own strong field is what keeps the wrapped
     * listener alive until remove() runs.
     */
    private static class WeakChangeListenerRemoveHandler<T> implements RemoveHandler {
        private final WeakChangeListener<T> weakChangeListener;
        private ObservableValue<T> observableValue;
        /**
         * Strong reference to the caller's listener, so the weak wrapper's target stays reachable
         * while this handler is.
         */
        private ChangeListener<T> listener;

        private WeakChangeListenerRemoveHandler(ObservableValue<T> observableValue, WeakChangeListener<T> weakChangeListener, ChangeListener<T> changeListener) {
            this.observableValue = observableValue;
            this.weakChangeListener = weakChangeListener;
            this.listener = changeListener;
        }

        @Override
        public void remove() {
            // The null check makes a second remove() do nothing to the observable.
            if (observableValue != null) {
                observableValue.removeListener(weakChangeListener);
                // Clearing the field lets the observable be collected even if this handler is
                // kept.
                observableValue = null;
            }
            // Once this reference is gone, the handler no longer keeps the original listener
            // alive.
            this.listener = null;
        }
    }

    /**
     * Same scheme as the value handler, for list change listeners.
     */
    private static class WeakListChangeListenerRemoveHandler<T> implements RemoveHandler {
        private final WeakListChangeListener<T> weakChangeListener;
        private ObservableList<T> observableList;
        private ListChangeListener<T> listener;

        private WeakListChangeListenerRemoveHandler(ObservableList<T> observableList, WeakListChangeListener<T> weakChangeListener, ListChangeListener<T> changeListener) {
            this.weakChangeListener = weakChangeListener;
            this.observableList = observableList;
            this.listener = changeListener;
        }

        @Override
        public void remove() {
            // A second call finds null and skips the removal.
            if (observableList != null) {
                observableList.removeListener(weakChangeListener);
                observableList = null;
            }
            this.listener = null;
        }
    }

    /**
     * Same scheme as the value handler, for map change listeners.
     */
    private static class WeakMapChangeListenerRemoveHandler<K, V> implements RemoveHandler {
        private final WeakMapChangeListener<K, V> weakChangeListener;
        private ObservableMap<K, V> observableMap;
        private MapChangeListener<K, V> listener;

        private WeakMapChangeListenerRemoveHandler(ObservableMap<K, V> observableMap, WeakMapChangeListener<K, V> weakChangeListener, MapChangeListener<K, V> changeListener) {
            this.observableMap = observableMap;
            this.weakChangeListener = weakChangeListener;
            this.listener = changeListener;
        }

        @Override
        public void remove() {
            if (observableMap != null) {
                observableMap.removeListener(weakChangeListener);
                observableMap = null;
            }
            // Releases the caller's listener so the weak wrapper's target can be collected.
            this.listener = null;
        }
    }

}

package au.com.bravitro.trademax.client.support.bind;

import au.com.bravitro.trademax.client.support.listener.ListenerUtils;
import au.com.bravitro.trademax.client.support.listener.RemoveHandler;

import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.util.Callback;

/**
 * Abstract {@link ObjectBinding} implementation for monitoring changes to an individual list property
 *
 * @param <T> the type of the bean in the List
 * @param <V> the type of the property being monitored
 */
abstract class AbstractListPropertyBinding<T, V> extends ObjectBinding<V> {
    private final ObservableList<T> list;
    private final Callback<T, ObservableValue<V>> getPropertyCallback;
    private final RemoveHandler listChangeListenerRemoveHandle;

    /**
     * Binds to the chosen property of every item, so adding or removing an item, or any change to
     * an item's property, invalidates this binding.
     */
    AbstractListPropertyBinding(final ObservableList<T> list, final Callback<T, ObservableValue<V>> getPropertyCallback) {
        this.list = list;
        this.getPropertyCallback = getPropertyCallback;

        // The listener keeps the per-item bindings in step with list membership. The returned
        // handle detaches it on dispose.
        listChangeListenerRemoveHandle = ListenerUtils.addListener(list,
                new ListChangeListener<T>() {
                    @Override
                    public void onChanged(Change<? extends T> change) {
                        boolean changed = false;
                        // One change can hold several parts, and all of them are walked before a
                        // single invalidation.
                        while (change.next()) {
                            // A replacement reports both added and removed items, so new items are
                            // bound and old ones unbound in the same pass.
                            if (change.wasAdded()) {
                                for (T item : change.getAddedSubList()) {
                                    AbstractListPropertyBinding.this.bind(getPropertyCallback.call(item));
                                    changed = true;
                                }
                            }
                            if (change.wasRemoved()) {
                                for (T item : change.getRemoved()) {
                                    AbstractListPropertyBinding.this.unbind(getPropertyCallback.call(item));
                                    changed = true;
                                }
                            }
                        }

                        // Only additions or removals invalidate. A pure permutation leaves the
                        // value as it is.
                        if (changed) {
                            invalidate();
                        }
                    }
                });
        // prepopulate if necessary
        if (!list.isEmpty()) {
            for (T item : list) {
                AbstractListPropertyBinding.this.bind(getPropertyCallback.call(item));
            }
            invalidate();
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // The callback is called again here, so it must return the same property object for an
        // item each time, or that property stays bound.
        for (T item : list) {
            AbstractListPropertyBinding.this.unbind(getPropertyCallback.call(item));
        }
        listChangeListenerRemoveHandle.remove();
    }

    @Override
    protected final V computeValue() {
        return doCompute(list, getPropertyCallback);
    }

    /**
     * Calculates the final value
     *
     * @param list                 the {@link ObservableList}
     * @param getPropertyCallback  the {@link Callback} to return the property value from the
     *                                item in the List
     * @return the result of the calculation
     */
    protected abstract V doCompute(List<T> list, Callback<T, ObservableValue<V>> getPropertyCallback);
}

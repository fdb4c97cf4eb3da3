/*
 * Wraps an ObservableSet with the same listener rule as the list wrapper. The addListener and
 * removeListener overrides accept only WeakSetChangeListener or WeakInvalidationListener
 * instances, or null, and throw IllegalArgumentException for anything else. The addStrongListener
 * and removeStrongListener overloads forward any listener. Every element operation forwards to the
 * wrapped set, which holds all elements and listeners.
 */
package au.com.bravitro.trademax.client.support.listener;

import java.util.Collection;
import java.util.Iterator;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.collections.WeakSetChangeListener;

import javax.annotation.Nonnull;

public class ObservableSetWeakWrapper<E> implements ObservableSet<E> {
    /**
     * Set once in the constructor; every call below reads or changes this set.
     */
    private final ObservableSet<E> set;

    public ObservableSetWeakWrapper(ObservableSet<E> set) {
        this.set = set;
    }

    @Override
    public void addListener(SetChangeListener<? super E> setChangeListener) {
        // Null slips past the check and reaches the wrapped set, which decides what happens to it.
        if (setChangeListener != null && !(setChangeListener instanceof WeakSetChangeListener)) {
            throw new IllegalArgumentException("Must use WeakSetChangeListener");
        }
        set.addListener(setChangeListener);
    }

    @Override
    public void removeListener(SetChangeListener<? super E> setChangeListener) {
        // Because removal is checked as well, a strong listener can only be taken off through
        // removeStrongListener.
        if (setChangeListener != null && !(setChangeListener instanceof WeakSetChangeListener)) {
            throw new IllegalArgumentException("Must use WeakSetChangeListener");
        }
        set.removeListener(setChangeListener);
    }

    @Override
    public void addListener(InvalidationListener invalidationListener) {
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        set.addListener(invalidationListener);
    }

    @Override
    public void removeListener(InvalidationListener invalidationListener) {
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        set.removeListener(invalidationListener);
    }

    /**
     * No type check: the wrapped set keeps this listener strongly reachable until
     * removeStrongListener is called with it.
     */
    public void addStrongListener(SetChangeListener<? super E> setChangeListener) {
        set.addListener(setChangeListener);
    }

    public void removeStrongListener(SetChangeListener<? super E> setChangeListener) {
        set.removeListener(setChangeListener);
    }

    public void addStrongListener(InvalidationListener invalidationListener) {
        set.addListener(invalidationListener);
    }

    public void removeStrongListener(InvalidationListener invalidationListener) {
        set.removeListener(invalidationListener);
    }

    @Override
    public int size() {
        return set.size();
    }

    @Override
    public boolean isEmpty() {
        return set.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return set.contains(o);
    }

    @Nonnull
    @Override
    public Iterator<E> iterator() {
        return set.iterator();
    }

    @Nonnull
    @Override
    public Object[] toArray() {
        return set.toArray();
    }

    @Nonnull
    @Override
    public <T> T[] toArray(@Nonnull T[] a) {
        return set.toArray(a);
    }

    @Override
    public boolean add(E e) {
        return set.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return set.remove(o);
    }

    @Override
    public boolean containsAll(@Nonnull Collection<?> c) {
        return set.containsAll(c);
    }

    @Override
    public boolean addAll(@Nonnull Collection<? extends E> c) {
        // Returns true only if the wrapped set grew, so re-adding elements already present gives
        // false.
        return set.addAll(c);
    }

    @Override
    public boolean retainAll(@Nonnull Collection<?> c) {
        // Removes every element not in c; an empty c clears the set.
        return set.retainAll(c);
    }

    @Override
    public boolean removeAll(@Nonnull Collection<?> c) {
        return set.removeAll(c);
    }

    @Override
    public void clear() {
        set.clear();
    }

    /**
     * Equality follows the Set contract of the wrapped set: it is equal to any set with the same
     * elements, in any order, including the set it wraps.
     */
    @Override
    public boolean equals(Object o) {
        return set.equals(o);
    }

    @Override
    public int hashCode() {
        return set.hashCode();
    }
}

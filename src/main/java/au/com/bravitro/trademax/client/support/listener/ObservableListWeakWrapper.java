/*
 * Wraps an ObservableList so that listeners added through the ObservableList interface must be the
 * weak JavaFX wrappers. The two addListener and two removeListener overrides throw
 * IllegalArgumentException for any other non-null listener. The addStrongListener and
 * removeStrongListener overloads pass any listener through unchecked. All other methods forward to
 * the wrapped list, which holds every element and every registered listener, so changes made
 * through either object reach the same listeners.
 */
package au.com.bravitro.trademax.client.support.listener;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;

import javax.annotation.Nonnull;

public class ObservableListWeakWrapper<E> implements ObservableList<E> {
    /**
     * The only state, set once; the wrapper itself stores no elements or listeners.
     */
    private final ObservableList<E> list;

    public ObservableListWeakWrapper(ObservableList<E> list) {
        this.list = list;
    }

    @Override
    public void addListener(ListChangeListener<? super E> listChangeListener) {
        // A null listener passes the check and goes to the wrapped list, whose own handling of
        // null decides the outcome.
        if (listChangeListener != null && !(listChangeListener instanceof WeakListChangeListener)) {
            throw new IllegalArgumentException("Must use WeakListChangeListener");
        }
        list.addListener(listChangeListener);
    }

    @Override
    public void removeListener(ListChangeListener<? super E> listChangeListener) {
        // Removal is checked too, so a listener added with addStrongListener must be taken off
        // with removeStrongListener; passing it here throws before the wrapped list is touched.
        if (listChangeListener != null && !(listChangeListener instanceof WeakListChangeListener)) {
            throw new IllegalArgumentException("Must use WeakListChangeListener");
        }
        list.removeListener(listChangeListener);
    }

    @Override
    public void addListener(InvalidationListener invalidationListener) {
        // Invalidation listeners follow the same rule, checked against WeakInvalidationListener.
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        list.addListener(invalidationListener);
    }

    @Override
    public void removeListener(InvalidationListener invalidationListener) {
        if (invalidationListener != null && !(invalidationListener instanceof WeakInvalidationListener)) {
            throw new IllegalArgumentException("Must use WeakInvalidationListener");
        }
        list.removeListener(invalidationListener);
    }

    /**
     * Skips the weak-only check; the wrapped list keeps this listener strongly reachable until
     * removeStrongListener is called with it.
     */
    public void addStrongListener(ListChangeListener<? super E> listChangeListener) {
        list.addListener(listChangeListener);
    }

    public void removeStrongListener(ListChangeListener<? super E> listChangeListener) {
        list.removeListener(listChangeListener);
    }

    public void addStrongListener(InvalidationListener invalidationListener) {
        list.addListener(invalidationListener);
    }

    public void removeStrongListener(InvalidationListener invalidationListener) {
        list.removeListener(invalidationListener);
    }

    @SafeVarargs
    @Override
    public final boolean addAll(E... elements) {
        return list.addAll(elements);
    }

    @SafeVarargs
    @Override
    public final boolean setAll(E... elements) {
        return list.setAll(elements);
    }

    @Override
    public boolean setAll(Collection<? extends E> col) {
        return list.setAll(col);
    }

    @SafeVarargs
    @Override
    public final boolean removeAll(E... elements) {
        return list.removeAll(elements);
    }

    @SafeVarargs
    @Override
    public final boolean retainAll(E... elements) {
        return list.retainAll(elements);
    }

    /**
     * Removes the range from inclusive to to exclusive, e.g. remove(1, 3) on [a, b, c, d] leaves
     * [a, d].
     */
    @Override
    public void remove(int from, int to) {
        list.remove(from, to);
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public boolean isEmpty() {
        return list.isEmpty();
    }

    @Override
    public boolean contains(Object o) {
        return list.contains(o);
    }

    @Nonnull
    @Override
    public Iterator<E> iterator() {
        return list.iterator();
    }

    @Nonnull
    @Override
    public Object[] toArray() {
        return list.toArray();
    }

    @Nonnull
    @Override
    public <T> T[] toArray(@Nonnull T[] a) {
        return list.toArray(a);
    }

    @Override
    public boolean add(E e) {
        return list.add(e);
    }

    @Override
    public boolean remove(Object o) {
        return list.remove(o);
    }

    @Override
    public boolean containsAll(@Nonnull Collection<?> c) {
        return list.containsAll(c);
    }

    @Override
    public boolean addAll(@Nonnull Collection<? extends E> c) {
        return list.addAll(c);
    }

    @Override
    public boolean addAll(int index, @Nonnull Collection<? extends E> c) {
        return list.addAll(index, c);
    }

    @Override
    public boolean removeAll(@Nonnull Collection<?> c) {
        return list.removeAll(c);
    }

    @Override
    public boolean retainAll(@Nonnull Collection<?> c) {
        return list.retainAll(c);
    }

    @Override
    public void clear() {
        list.clear();
    }

    /**
     * Equality and hash code follow the wrapped list's List contract, so the wrapper equals any
     * list with the same elements in the same order, including the list it wraps.
     */
    @Override
    public boolean equals(Object o) {
        return list.equals(o);
    }

    @Override
    public int hashCode() {
        return list.hashCode();
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, element);
    }

    @Override
    public void add(int index, E element) {
        list.add(index, element);
    }

    @Override
    public E remove(int index) {
        return list.remove(index);
    }

    @Override
    public int indexOf(Object o) {
        return list.indexOf(o);
    }

    @Override
    public int lastIndexOf(Object o) {
        return list.lastIndexOf(o);
    }

    @Nonnull
    @Override
    public ListIterator<E> listIterator() {
        return list.listIterator();
    }

    @Nonnull
    @Override
    public ListIterator<E> listIterator(int index) {
        return list.listIterator(index);
    }

    @Nonnull
    @Override
    public List<E> subList(int fromIndex, int toIndex) {
        // The sub-list is the wrapped list's own view and a plain List, so no listener check
        // applies to it.
        return list.subList(fromIndex, toIndex);
    }
}

/*
 * Follows a chain of callbacks from a root observable to a list. Each non-tail callback maps the
 * current object to an ObservableValue, whose value is fed to the next callback, and the tail
 * callback yields the list this binding exposes. The links form a doubly linked list of Part
 * objects. When a link changes, bindPart walks from it to the tail and re-registers listeners on
 * the way, so every later link is rebound. A null at any point yields the empty list.
 */
package au.com.bravitro.trademax.client.support.bind;

import au.com.bravitro.trademax.client.support.listener.ListenerUtils;
import au.com.bravitro.trademax.client.support.listener.RemoveHandler;

import com.google.common.base.Preconditions;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.binding.ListBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.util.Callback;

/**
 * Binds to an observable list reached through a chain of typed property factories
 */
public class TypedPathListBinding<T> extends ListBinding<T> {
    /**
     * Handle for the listener on root. dispose removes it first, so no rebinding starts while the
     * links are torn down.
     */
    private final RemoveHandler rootListener;
    private final Part head;
    /**
     * Current list observable this binding depends on. It is null while any earlier link is null.
     */
    private ObservableValue<ObservableList<T>> tailObservable;

    public static class Builder<T> {
        private final ObservableValue<?> root;
        private final List<Callback<?, ?>> factories = new ArrayList<>();

        public Builder(ObservableValue<?> root) {
            this.root = root;
        }

        /**
         * Intermediate step. The callback must return an ObservableValue, because bindPart listens
         * to it and passes its value to the next callback.
         */
        public Builder<T> dot(Callback<?, ?> factory) {
            factories.add(factory);
            return this;
        }

        /**
         * The constructor builds its links from the factory list straight away and does not keep
         * the list, so later dot calls on this builder do not change the returned binding.
         */
        public TypedPathListBinding<T> tail(Callback<?, ? extends ObservableList> factory) {
            Preconditions.checkState(factory != null, "tail factory must be provided");
            factories.add(factory);
            return new TypedPathListBinding<>(root, factories);
        }
    }

    public static <T> Builder<T> newBuilder(ObservableValue<?> root) {
        return new Builder<>(root);
    }

    @SuppressWarnings("unchecked")
    private TypedPathListBinding(ObservableValue<?> root, List<Callback<?, ?>> factories) {
        Preconditions.checkState(factories != null, "at least one factory must be provided");
        Preconditions.checkState(factories.size() > 0, "at least one factory must be provided");

        // Creates one Part per callback, in order. For callbacks a, b, c the result is a <-> b <->
        // c, with cur ending on c, the tail. getHead then walks back through the prev links to a.
        Part prev = null;
        Part cur = null;
        for (Callback factory: factories) {
            cur = new Part(factory);
            cur.setPrev(prev);
            if (prev != null) {
                prev.setNext(cur);
            }
            prev = cur;
        }
        if (cur != null) {
            head = cur.getHead();
            // A new root value rebinds the whole chain, starting at the head.
            rootListener = ListenerUtils.addListener(root, new ChangeListener() {
                @Override
                public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                    bindPart(head, newValue);
                }
            });
            bindPart(head, root.getValue());
        } else {
            throw new IllegalStateException();
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void bindPart(Part part, Object partParent) {
        // Tail case: the dependency moves from the old list observable to the one produced from
        // partParent.
        if (part.isTail()) {
            if (tailObservable != null) {
                unbind(tailObservable);
                tailObservable = null;
            }
            if (partParent != null) {
                final Object tail = part.get(partParent);
                // A tail callback may return either a plain list or an ObservableValue holding
                // one. A plain list is wrapped in a property so that bind and computeValue treat
                // both forms the same way.
                tailObservable = tail instanceof ObservableValue ? (ObservableValue) tail : new SimpleObjectProperty(tail);
                bind(tailObservable);
            }
            // Runs even when partParent is null, so consumers recompute and fall back to the empty
            // list.
            invalidate();
        } else {
            // Detaches from the ObservableValue this link produced before, so a replaced parent no
            // longer triggers rebinding.
            part.clearListener();
            if (partParent != null) {
                final ObservableValue partValue = part.get(partParent);
                // A change in this link's value rebinds only the links after it. Links before it
                // keep their listeners.
                part.setListener(ListenerUtils.addListener(partValue, new ChangeListener() {
                    @Override
                    public void changed(ObservableValue observableValue, Object oldValue, Object newValue) {
                        bindPart(part.getNext(), newValue);
                    }
                }));
                bindPart(part.getNext(), partValue.getValue());
            } else {
                // A null parent is passed on down the chain, so every later link's listener is
                // cleared and the tail ends up unbound.
                bindPart(part.getNext(), null);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void dispose() {
        rootListener.remove();
        Part part = head;
        while (part != null) {
            part.clearListener();
            part = part.getNext();
        }
        if (tailObservable != null) {
            unbind(tailObservable);
            tailObservable = null;
        }
        super.dispose();
    }

    @Override
    protected ObservableList<T> computeValue() {
        return (tailObservable != null) ? tailObservable.getValue() : FXCollections.<T>emptyObservableList();
    }

    /**
     * One link of the chain. It holds its callback, its neighbours, and the handle of the listener
     * on the ObservableValue the callback last returned. The tail link never gets a listener.
     */
    private static class Part {
        private final Callback factory;
        private Part prev;
        private Part next;
        private RemoveHandler listener;

        private Part(Callback factory) {
            this.factory = factory;
        }

        @SuppressWarnings("unchecked")
        public <T> T get(Object parent) {
            if (parent == null) {
                return null;
            } else {
                return (T) factory.call(parent);
            }
        }

        public void clearListener() {
            if (listener != null) {
                listener.remove();
            }
        }

        public void setListener(RemoveHandler listener) {
            this.listener = listener;
        }

        public void setNext(Part next) {
            this.next = next;
        }

        public Part getNext() {
            return next;
        }

        public void setPrev(Part prev) {
            this.prev = prev;
        }

        /**
         * Follows prev links recursively until it reaches the link that has no predecessor.
         */
        public Part getHead() {
            if (prev == null) {
                return this;
            } else {
                return prev.getHead();
            }
        }

        public boolean isTail() {
            if (next == null) {
                return true;
            } else {
                return false;
            }
        }
    }
}

package au.com.bravitro.trademax.client.support.filter;

import com.sun.javafx.collections.ObservableListWrapper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.collections.WeakListChangeListener;

/**
 * Filters a list based on element bindings. see {@link #createElementBinding(Object)}
 *
 * @param <E> the element type
 */
public abstract class FilteredList<E> extends ObservableListWrapper<E> {
	
	private static class BindingAndListener {
		private final BooleanBinding binding;
		private final ChangeListener<Boolean> changeListener;
		
		public BindingAndListener(BooleanBinding binding, ChangeListener<Boolean> changeListener) {
			this.binding = binding;
			this.changeListener = changeListener;
		}
		
		public void destroy() {
			binding.removeListener(changeListener);
			binding.dispose();
		}
	}
	
	
	/**
	 * Keyed by identity, so elements that are equal but distinct each get their own binding.
	 */
	private final IdentityHashMap<E, BindingAndListener> bindings = new IdentityHashMap<>();
	
	private final ListChangeListener<E> listener = new ListChangeListener<E>() {

		@Override
		public void onChanged(javafx.collections.ListChangeListener.Change<? extends E> change) {
			// Removals are handled before additions, so an element that is replaced is unbound
			// before it is rebound.
			while (change.next()) {
				if (change.wasRemoved()) {
					removeAllElements(change.getRemoved());
				}
				if (change.wasAdded()) {
					bindAllElements(change.getAddedSubList());
				}
			}
		}
	}; 

	/**
	 * Weak, so the base list does not keep this list alive. The strong field above holds the
	 * listener for as long as this list lives.
	 */
	private final WeakListChangeListener<E> weakListener = new WeakListChangeListener<>(listener); 
	
	public FilteredList(ObservableList<E> baseList) {
		// Starts empty. Elements are added only while their binding is true.
		super(FXCollections.<E>observableArrayList());
		if (baseList!=null) {
			baseList.addListener(weakListener);
			bindAllElements(baseList);
		}
	}
	
	private void bindAllElements(List<? extends E> added) {
		List<E> toAdd = new ArrayList<>(added.size());
		for (final E e : added) {
			// The same instance is bound once even if it appears in the base list several times.
			if (bindings.containsKey(e)) {
				continue;
			}
			BooleanBinding binding = createElementBinding(e);
			// A null binding leaves the element out and untracked.
			if (binding != null) {
				ChangeListener<Boolean> changeListener = new ChangeListener<Boolean>() {

					@Override
					public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
						if (newValue){
							add(e);
						} else {
							remove(e);
						}
					}
				};
				
				bindings.put(e, new BindingAndListener(binding, changeListener));
				binding.addListener(changeListener);
				// The initial matches are added in one batch. Later flips go through the change
				// listener.
				if (binding.get()) {
					toAdd.add(e);
				}
			}
		}
		addAll(toAdd);
	}
	
	private void removeAllElements(List<? extends E> removed) {
		for (E e : removed) {
			BindingAndListener bindingAndListener = bindings.remove(e);
			if (bindingAndListener != null) {
				bindingAndListener.destroy();
			}
		}
		// Removes by identity, so an equal but distinct element still in the base list stays.
		removeIf(x -> removed.stream().anyMatch(r -> r == x));
	}
	
	/**
	 * Override to specify the condition that must be satisfied by a given element
	 * in order for it to be added to this list.
	 * 
	 * The listener will observe the element itself (you don't need to worry about
	 * listening on the element).
	 * 
	 * @param e the element
	 * @return the binding, or null to leave the element out of this list
	 */
	protected abstract BooleanBinding createElementBinding(E e); 
	
}

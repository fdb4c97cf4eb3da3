/*
 * Presents the ObservableIntegerValue that a subclass provides for each row as the
 * ObservableValue<Integer> a TableColumn cell value factory needs. call reads the row, hands it to
 * getObservableValue and wraps the returned observable in a new IntegerWrapper. getValue and
 * invalidation listeners go directly to the delegate. Each change listener is registered on the
 * delegate through an adapter that turns Number into Integer, and an identity map links the
 * listener to its adapter so removal works.
 */
package au.com.bravitro.trademax.client.support.cell.value;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableIntegerValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory for datatype: int
 * 
 * @see Callback
 * @see ObservableValue
 * @see ChangeListener
 */
public abstract class IntegerCellValueFactory<S> implements Callback<TableColumn.CellDataFeatures<S, Integer>, ObservableValue<Integer>> {

	/**
	 * Exposes an {@link ObservableIntegerValue} as an {@code ObservableValue<Integer>}.
	 */
	static class IntegerWrapper implements ObservableValue<Integer> {
		
		private final ObservableIntegerValue delegate;
	    /**
	     * Maps each caller's listener to the adapter actually registered on the delegate; lookups
	     * compare references, not equals.
	     */
	    private final Map<ChangeListener<? super Integer>, ChangeListener<? super Number>> changeListeners = new IdentityHashMap<>();

	    private IntegerWrapper(ObservableIntegerValue v) {
	        this.delegate = v;
	    }

	    /**
	     * Null stays null; intValue truncates other numbers, so a Double 3.9 would become 3.
	     */
	    static Integer toInteger(Number number) {
	    	return number != null ? number.intValue() : null;
	    }
	    
		@Override
		public void addListener(ChangeListener<? super Integer> listener) {
			ChangeListener<Number> noBoxingListener = new ChangeListener<Number>() {
                @Override public void changed(ObservableValue<? extends Number> observableValue, 
                		Number oldValue, Number newValue) {
                    listener.changed(IntegerWrapper.this, 
                    		toInteger(oldValue), toInteger(newValue));
                }
            };
            // Storing the adapter is required because removeListener receives only the caller's
            // listener, which the delegate never saw.
            changeListeners.put(listener, noBoxingListener);
            delegate.addListener(noBoxingListener);
		}

		@Override
		public void removeListener(ChangeListener<? super Integer> listener) {
			ChangeListener<? super Number> noBoxingListener = changeListeners
					.remove(listener);
			if (noBoxingListener != null) {
				delegate.removeListener(noBoxingListener);
			}
		}

		/**
		 * delegate.get() yields a primitive int that is boxed here, so this getter cannot return
		 * null.
		 */
		@Override public Integer getValue() { return delegate.get(); }

		@Override
		public void addListener(InvalidationListener listener) {
			delegate.addListener(listener);
		}

		@Override
		public void removeListener(InvalidationListener listener) {
			delegate.removeListener(listener);
		}
		
	}

	@Override
	public ObservableValue<Integer> call(
			TableColumn.CellDataFeatures<S, Integer> cellDataFeatures) {
		final S rowValue = cellDataFeatures.getValue();
		// Rows that are null produce null; otherwise a fresh wrapper is built around whatever
		// getObservableValue returns for that row.
		return rowValue != null ? 
				new IntegerWrapper(getObservableValue(rowValue)) : null;
	}

	/**
	 * To be overridden by clients for they know about the row value type hence
	 * can provide its {@link ObservableIntegerValue} value.
	 * <p>
	 * Overriding client must ensure NOT return null.
	 */
	protected abstract ObservableIntegerValue getObservableValue(
			S rowValue);
	
}

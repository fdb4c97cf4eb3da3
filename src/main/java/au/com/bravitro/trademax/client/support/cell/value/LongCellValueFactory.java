/*
 * Bridges the ObservableLongValue that a subclass returns for each row to the
 * ObservableValue<Long> a TableColumn cell value factory expects. call obtains the row value,
 * calls getObservableValue with it and wraps the result in a new LongWrapper. The wrapper
 * delegates getValue and invalidation listeners directly. It registers an adapter for every change
 * listener, which converts Number to Long, and keeps an identity map from listener to adapter so
 * removeListener can undo the registration.
 */
package au.com.bravitro.trademax.client.support.cell.value;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableLongValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory for datatype: long
 * 
 * @see Callback
 * @see ObservableValue
 * @see ChangeListener
 */
public abstract class LongCellValueFactory<S> implements Callback<TableColumn.CellDataFeatures<S, Long>, ObservableValue<Long>> {

	/**
	 * Exposes an {@link ObservableLongValue} as an {@code ObservableValue<Long>}.
	 */
	static class LongWrapper implements ObservableValue<Long> {
		
		private final ObservableLongValue delegate;
	    /**
	     * The map is per wrapper and keyed by reference, so removal needs the same listener
	     * instance that was added.
	     */
	    private final Map<ChangeListener<? super Long>, ChangeListener<? super Number>> changeListeners = new IdentityHashMap<>();

	    private LongWrapper(ObservableLongValue v) {
	        this.delegate = v;
	    }

	    /**
	     * Null is returned unchanged; other numbers go through longValue, so a Double 2.7 becomes
	     * 2.
	     */
	    static Long toLong(Number number) {
	    	return number != null ? number.longValue() : null;
	    }
	    
		@Override
		public void addListener(ChangeListener<? super Long> listener) {
			ChangeListener<Number> noBoxingListener = new ChangeListener<Number>() {
                @Override public void changed(ObservableValue<? extends Number> observableValue, 
                		Number oldValue, Number newValue) {
                    // Converts both values and names the wrapper as the source before calling the
                    // caller's listener.
                    listener.changed(LongWrapper.this, 
                    		toLong(oldValue), toLong(newValue));
                }
            };
            changeListeners.put(listener, noBoxingListener);
            delegate.addListener(noBoxingListener);
		}

		@Override
		public void removeListener(ChangeListener<? super Long> listener) {
			ChangeListener<? super Number> noBoxingListener = changeListeners
					.remove(listener);
			if (noBoxingListener != null) {
				// The map entry is removed first, so a second removal of the same listener finds
				// nothing and skips the delegate.
				delegate.removeListener(noBoxingListener);
			}
		}

		@Override public Long getValue() { return delegate.get(); }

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
	public ObservableValue<Long> call(
			TableColumn.CellDataFeatures<S, Long> cellDataFeatures) {
		final S rowValue = cellDataFeatures.getValue();
		// No wrapper is made for a null row; for any other row getObservableValue must supply the
		// delegate.
		return rowValue != null ? 
				new LongWrapper(getObservableValue(rowValue)) : null;
	}

	/**
	 * To be overridden by clients for they know about the row value type hence
	 * can provide its {@link ObservableLongValue} value.
	 * <p>
	 * Overriding client must ensure NOT return null.
	 */
	protected abstract ObservableLongValue getObservableValue(
			S rowValue);
	
}

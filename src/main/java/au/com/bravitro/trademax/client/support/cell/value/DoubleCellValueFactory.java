/*
 * Adapts the ObservableDoubleValue that a subclass supplies for each row into the
 * ObservableValue<Double> a TableColumn cell value factory must return. call reads the row object,
 * passes it to getObservableValue and wraps the result in a new DoubleWrapper. The wrapper
 * forwards reads and invalidation listeners straight to the delegate. Each change listener instead
 * gets its own Number-to-Double adapter, and the wrapper keeps that pairing so the adapter can be
 * removed later.
 */
package au.com.bravitro.trademax.client.support.cell.value;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableDoubleValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory for datatype: double
 * 
 * @see Callback
 * @see ObservableValue
 * @see ChangeListener
 */
public abstract class DoubleCellValueFactory<S> implements Callback<TableColumn.CellDataFeatures<S, Double>, ObservableValue<Double>> {

	/**
	 * Exposes an {@link ObservableDoubleValue} as an {@code ObservableValue<Double>}.
	 */
	static class DoubleWrapper implements ObservableValue<Double> {
		
		private final ObservableDoubleValue delegate;
	    /**
	     * Keyed by identity rather than equals, so removeListener finds the adapter for the exact
	     * listener instance that was passed to addListener.
	     */
	    private final Map<ChangeListener<? super Double>, ChangeListener<? super Number>> changeListeners = new IdentityHashMap<>();

	    private DoubleWrapper(ObservableDoubleValue v) {
	        this.delegate = v;
	    }

	    /**
	     * Null stays null, and any other Number is converted to double; for example, an Integer 3
	     * becomes 3.0.
	     */
	    static Double toDouble(Number number) {
	    	return number != null ? number.doubleValue() : null;
	    }
	    
		@Override
		public void addListener(ChangeListener<? super Double> listener) {
			ChangeListener<Number> noBoxingListener = new ChangeListener<Number>() {
                @Override public void changed(ObservableValue<? extends Number> observableValue, 
                		Number oldValue, Number newValue) {
                    // The wrapper, not the delegate, is reported as the source, so listeners see
                    // the object they registered with.
                    listener.changed(DoubleWrapper.this, 
                    		toDouble(oldValue), toDouble(newValue));
                }
            };
            // The caller's listener is never registered on the delegate itself, so this entry is
            // the only way removeListener can detach it.
            changeListeners.put(listener, noBoxingListener);
            delegate.addListener(noBoxingListener);
		}

		@Override
		public void removeListener(ChangeListener<? super Double> listener) {
			ChangeListener<? super Number> noBoxingListener = changeListeners
					.remove(listener);
			// A listener that was never added, or was already removed, gives null here, and the
			// call then does nothing.
			if (noBoxingListener != null) {
				delegate.removeListener(noBoxingListener);
			}
		}

		@Override public Double getValue() { return delegate.get(); }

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
	public ObservableValue<Double> call(
			TableColumn.CellDataFeatures<S, Double> cellDataFeatures) {
		final S rowValue = cellDataFeatures.getValue();
		return rowValue != null ? 
				new DoubleWrapper(getObservableValue(rowValue)) : null;
	}

	/**
	 * To be overridden by clients for they know about the row value type hence
	 * can provide its {@link ObservableDoubleValue} value.
	 * <p>
	 * Overriding client must ensure NOT return null.
	 */
	protected abstract ObservableDoubleValue getObservableValue(
			S rowValue);
	
}

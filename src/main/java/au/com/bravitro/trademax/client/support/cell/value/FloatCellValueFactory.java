/*
 * Turns the ObservableFloatValue that a subclass supplies for each row into the
 * ObservableValue<Float> a TableColumn cell value factory must return. call takes the row from the
 * cell data features, asks getObservableValue for its value and wraps it in a new FloatWrapper.
 * Reads and invalidation listeners pass straight through to the delegate. Change listeners are
 * each wrapped in an adapter that converts Number to Float, and the wrapper remembers which
 * adapter belongs to which listener.
 */
package au.com.bravitro.trademax.client.support.cell.value;

import java.util.IdentityHashMap;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableFloatValue;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory for datatype: float
 * 
 * @see Callback
 * @see ObservableValue
 * @see ChangeListener
 */
public abstract class FloatCellValueFactory<S> implements Callback<TableColumn.CellDataFeatures<S, Float>, ObservableValue<Float>> {

	/**
	 * Exposes an {@link ObservableFloatValue} as an {@code ObservableValue<Float>}.
	 */
	static class FloatWrapper implements ObservableValue<Float> {
		
		private final ObservableFloatValue delegate;
	    /**
	     * Identity keys mean two listeners that are equal but distinct get separate adapters, and
	     * removal matches only the exact instance.
	     */
	    private final Map<ChangeListener<? super Float>, ChangeListener<? super Number>> changeListeners = new IdentityHashMap<>();

	    private FloatWrapper(ObservableFloatValue v) {
	        this.delegate = v;
	    }

	    /**
	     * Null passes through as null; otherwise floatValue converts the number, so a Double 2.5
	     * becomes 2.5f.
	     */
	    static Float toFloat(Number number) {
	    	return number != null ? number.floatValue() : null;
	    }
	    
		@Override
		public void addListener(ChangeListener<? super Float> listener) {
			ChangeListener<Number> noBoxingListener = new ChangeListener<Number>() {
                @Override public void changed(ObservableValue<? extends Number> observableValue, 
                		Number oldValue, Number newValue) {
                    // Old and new values arrive as Number from the delegate and are converted
                    // here, with the wrapper reported as the source.
                    listener.changed(FloatWrapper.this, 
                    		toFloat(oldValue), toFloat(newValue));
                }
            };
            changeListeners.put(listener, noBoxingListener);
            delegate.addListener(noBoxingListener);
		}

		@Override
		public void removeListener(ChangeListener<? super Float> listener) {
			ChangeListener<? super Number> noBoxingListener = changeListeners
					.remove(listener);
			// Only an adapter found in the map is unregistered, so removing an unknown listener
			// has no effect on the delegate.
			if (noBoxingListener != null) {
				delegate.removeListener(noBoxingListener);
			}
		}

		@Override public Float getValue() { return delegate.get(); }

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
	public ObservableValue<Float> call(
			TableColumn.CellDataFeatures<S, Float> cellDataFeatures) {
		final S rowValue = cellDataFeatures.getValue();
		// A null row returns null without calling getObservableValue, and each non-null row gets
		// its own wrapper and listener map.
		return rowValue != null ? 
				new FloatWrapper(getObservableValue(rowValue)) : null;
	}

	/**
	 * To be overridden by clients for they know about the row value type hence
	 * can provide its {@link ObservableFloatValue} value.
	 * <p>
	 * Overriding client must ensure NOT return null.
	 */
	protected abstract ObservableFloatValue getObservableValue(
			S rowValue);
	
}

package au.com.bravitro.trademax.client.support.cell.value;

import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

/**
 * Cell value factory returns an {@link ObservableValue} that is used as the
 * value of each cell in a {@link TableColumn}.
 * 
 * @param <S>
 *            The type of the TableView generic type (i.e. S == TableView<S>).
 *            This should also match with the first generic type in
 *            TableColumn.
 * @param <T>
 *            The type of the content in all cells in this TableColumn.
 */
public abstract class ObservableValueFactory<S, T> implements
		Callback<TableColumn.CellDataFeatures<S, T>, ObservableValue<T>> {

	@Override
	public ObservableValue<T> call(
			TableColumn.CellDataFeatures<S, T> cellDataFeatures) {
		// A null row yields null without calling getObservableValue, so subclasses never receive a
		// null row.
		final S rowValue = cellDataFeatures.getValue();
		return rowValue != null ? getObservableValue(rowValue) : null;
	}

	/**
	 * To be overridden by clients for they know about the row value type hence
	 * can provide its {@link ObservableValue} data.
	 * <p>
	 * Overriding client must ensure NOT return null.
	 */
	protected abstract ObservableValue<T> getObservableValue(S rowValue);
	
	/**
	 * Static factory method for a more functional java8 approach {@code Function} instance.
	 * 
	 * @see ObservableValueFactory#getObservableValue(Object)
	 */
	public static <S, T> ObservableValueFactory<S, T> create(
			Function<S, ObservableValue<T>> function) {
		// Each call applies the function to the row value; like any override, the function must
		// not return null.
		return new ObservableValueFactory<S, T>() {
			@Override
			protected ObservableValue<T> getObservableValue(S rowValue) {
				return function.apply(rowValue);
			}
		};
	}

}

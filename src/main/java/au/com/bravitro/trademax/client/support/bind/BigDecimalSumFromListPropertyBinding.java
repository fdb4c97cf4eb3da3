/*
 * Sums a BigDecimal value obtained through a callback from each element of an observable list. The
 * constructor hands the list and callback to AbstractListPropertyBinding, and doCompute receives
 * them back as arguments.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;
import java.util.List;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.util.Callback;

public class BigDecimalSumFromListPropertyBinding<T> extends AbstractListPropertyBinding<T, BigDecimal> {

	public BigDecimalSumFromListPropertyBinding(ObservableList<T> list, Callback<T, ObservableValue<BigDecimal>> getPropertyCallback) {
		super(list, getPropertyCallback);
	}

	
	@Override
	protected BigDecimal doCompute(List<T> list, Callback<T, ObservableValue<BigDecimal>> getPropertyCallback) {
		
		BigDecimal sum = BigDecimal.ZERO;
		for (T value : list) {
			ObservableValue<BigDecimal> bigDecimalObservable = getPropertyCallback.call(value);
			
			// Elements whose observable holds null are skipped, and an empty list gives ZERO;
			// values 1.5, null and 2 sum to 3.5.
			if (bigDecimalObservable.getValue() != null) {
				sum = sum.add(bigDecimalObservable.getValue());
			}
			
			
			
			
			
		}
		return sum;
	}
	
	
	
	
	
}

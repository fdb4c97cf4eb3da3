/*
 * Offers factory methods that build ObjectBindings which sum a list of observable numbers or take
 * their minimum or maximum. A private abstract base binds each list element separately in its
 * constructor and unbinds them on dispose. The subclasses read the elements back through
 * getBoundValues in computeValue. Every variant skips null values and returns null when no source
 * holds a value, which includes an empty list.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;
import java.util.List;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableValue;

public class ListValueBindings {
	
	private static abstract class AbstractListValueBinding<T> extends ObjectBinding<T> {
		
		/**
		 * The elements are bound one by one in the constructor. Elements added to this list
		 * afterwards are read by computeValue but are not listened to.
		 */
		private final List<ObservableValue<T>> boundValues;
		
		private AbstractListValueBinding(List<ObservableValue<T>> boundValues) {
			this.boundValues = boundValues;
			for (ObservableValue<T> boundValue : boundValues) {
				bind(boundValue);
			}
		}
		
		@Override
		public void dispose() {
			super.dispose();
			for (ObservableValue<T> boundValue : boundValues) {
				unbind(boundValue);
			}
		}

		protected List<ObservableValue<T>> getBoundValues() {
			return boundValues;
		}
		
	}
	
	private static class SumLongBinding extends AbstractListValueBinding<Long> {
		private SumLongBinding(List<ObservableValue<Long>> boundValues) {
			super(boundValues);
		}

		@Override
		protected Long computeValue() {
			
			Long sum = null;
			
			for (ObservableValue<Long> boundValue : getBoundValues()) {
				if (boundValue.getValue()!=null) {
					if (sum!=null) {
						// Long addition wraps silently on overflow. Example: null, 4, null and 6
						// give 10, while all nulls give null.
						sum = sum + boundValue.getValue();
					} else {
						sum = boundValue.getValue();
					}
				}
			}
			
			return sum;
		}

		
		
	}
	
	private static class MinBinding<T extends Number & Comparable<T>> extends AbstractListValueBinding<T> {
		private MinBinding(List<ObservableValue<T>> boundValues) {
			super(boundValues);
		}
		
		@Override
		protected T computeValue() {
			
			T min = null;
			
			for (ObservableValue<T> boundValue : getBoundValues()) {
				// Until a value is found, min takes each value, nulls included. After that, nulls
				// and values not below min are skipped, so a tie keeps the earlier value. Example:
				// null, 5, 3, null and 7 give 3.
				if ((min!=null && (boundValue.getValue()==null || boundValue.getValue().compareTo(min) >= 0))) {
					continue;
				} else {
					min = boundValue.getValue();
				}
			}
			
			return min;
		}
		
		
	}
	
	private static class MaxBinding<T extends Number & Comparable<T>> extends AbstractListValueBinding<T> {
		private MaxBinding(List<ObservableValue<T>> boundValues) {
			super(boundValues);
		}
		
		@Override
		protected T computeValue() {
			
			T max = null;
			
			for (ObservableValue<T> boundValue : getBoundValues()) {
				// Mirrors MinBinding with the comparison reversed: null, 5, 7, null and 3 give 7.
				if ((max!=null && (boundValue.getValue()==null || boundValue.getValue().compareTo(max) <= 0))) {
					continue;
				} else {
					max = boundValue.getValue();
				}
			}
			
			return max;
		}
		
		
	}
	
	private static class SumBigDecimalBinding extends AbstractListValueBinding<BigDecimal> {
		private SumBigDecimalBinding(List<ObservableValue<BigDecimal>> boundValues) {
			super(boundValues);
		}

		@Override
		protected BigDecimal computeValue() {
			
			// Starts at null rather than ZERO, so having no non-null values gives null.
			BigDecimal sum = null;
			
			for (ObservableValue<BigDecimal> boundValue : getBoundValues()) {
				if (boundValue.getValue()!=null) {
					if (sum!=null) {
						sum = sum.add(boundValue.getValue());
					} else {
						sum = boundValue.getValue();
					}
				}
			}
			
			return sum;
		}

		
		
	}
	
	/**
	 * The factories return only the ObjectBinding type and keep the concrete classes private.
	 */
	public static ObjectBinding<Long> createSumLongBinding(List<ObservableValue<Long>> values) {
		return new SumLongBinding(values);
	}
	
	public static <T extends Number & Comparable<T>> ObjectBinding<T> createMinBinding(List<ObservableValue<T>> values) {
		return new MinBinding<T>(values);
	}
	
	public static <T extends Number & Comparable<T>> ObjectBinding<T> createMaxBinding(List<ObservableValue<T>> values) {
		return new MaxBinding<T>(values);
	}
	
	public static ObjectBinding<BigDecimal> createSumBigDecimalBinding(List<ObservableValue<BigDecimal>> values) {
		return new SumBigDecimalBinding(values);
	}
	
}

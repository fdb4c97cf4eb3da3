/*
 * Groups JavaFX bindings that derive a BigDecimal from one or more observable BigDecimal sources
 * by multiplying, subtracting, dividing, taking a percentage, shifting the decimal point,
 * averaging or summing, plus a fixed-value Binding. Each ObjectBinding subclass passes its sources
 * to bind in its constructor, so a change in any source invalidates it, and computeValue runs on
 * the next read using the sources' current values. dispose calls unbind on the same sources, and
 * getDependencies builds a new list of them on each call. Each class chooses how it handles null
 * sources: treating them as zero, skipping them, or turning the result into null or zero.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.List;

import javafx.beans.InvalidationListener;
import javafx.beans.binding.Binding;
import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class BigDecimalBindings {

	/**
	 * Multiplies the two source values. With nullsAsZero set, which the two-argument constructor
	 * does, a null in either source gives ZERO; otherwise it gives null. For example 2.5 times 4
	 * gives 10.0, because the result's scale is the sum of the operand scales.
	 */
	public static class BigDecimalMultiplyBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> first;
		private final ObservableValue<BigDecimal> second;
		private final boolean nullsAsZero;
		
		public BigDecimalMultiplyBinding(ObservableValue<BigDecimal> first, ObservableValue<BigDecimal> second) {
			this(first, second, true);
		}		
		public BigDecimalMultiplyBinding(ObservableValue<BigDecimal> first, ObservableValue<BigDecimal> second, boolean nullsAsZero) {
			super();
			bind(first, second);
			this.first = first;
			this.second = second;
			this.nullsAsZero = nullsAsZero;
		}
		@Override
		protected BigDecimal computeValue() {
			final BigDecimal firstValue = first.getValue();
			final BigDecimal secondValue = second.getValue();
			
			if (firstValue != null && secondValue != null) {
				return firstValue.multiply(secondValue);
			}
			else {
				return nullsAsZero?BigDecimal.ZERO:null;
			}
		}
		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(first, second);
		};
		
		@Override
		public void dispose() {
			unbind(first, second);
		}
		
		
		
	}
	
	/**
	 * Subtracts second from first. With nullsAsZero set, which is the default, each null operand
	 * is replaced by ZERO on its own, so null minus 5 gives -5. Without it, a null in either
	 * source gives null.
	 */
	public static class BigDecimalSubtractBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> first;
		private final ObservableValue<BigDecimal> second;
		private final boolean nullsAsZero;
		
		public BigDecimalSubtractBinding(ObservableValue<BigDecimal> first, ObservableValue<BigDecimal> second) {
			this(first, second, true);
		}
		public BigDecimalSubtractBinding(ObservableValue<BigDecimal> first, ObservableValue<BigDecimal> second, boolean nullsAsZero) {
			super();
			this.nullsAsZero = nullsAsZero;
			bind(first, second);
			this.first = first;
			this.second = second;
		}
		@Override
		protected BigDecimal computeValue() {
			BigDecimal firstValue = first.getValue();
			BigDecimal secondValue = second.getValue();
			if (!nullsAsZero && (firstValue == null || secondValue == null)) {
				return null;
			} else {
				if (firstValue == null) {
					firstValue = BigDecimal.ZERO;
				}
				if (secondValue == null) {
					secondValue = BigDecimal.ZERO;
				}
				return firstValue.subtract(secondValue);
			}
		}
		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(first, second);
		};
		
		@Override
		public void dispose() {
			unbind(first, second);
		}
		
		
		
	}
	
	/**
	 * Divides dividend by divisor; yields zero if either is null or zero
	 */
	public static class BigDecimalDivideBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> dividend;
		private final ObservableValue<BigDecimal> divisor;
		private final RoundingMode roundingMode;
		private final int scale;
		
		public BigDecimalDivideBinding(ObservableValue<BigDecimal> dividend, ObservableValue<BigDecimal> divisor, RoundingMode roundingMode, int scale) {
			super();
			bind(dividend, divisor);
			this.roundingMode = roundingMode;
			this.dividend = dividend;
			this.divisor = divisor;
			this.scale = scale;
		}
		
		@Override
		protected BigDecimal computeValue() {
			final BigDecimal divisorValue = divisor.getValue();
			final BigDecimal dividendValue = dividend.getValue();
			
			
			if (dividendValue == null || divisorValue == null) {
				return BigDecimal.ZERO;
			} else if (dividendValue.signum()==0 || divisorValue.signum()==0) {
				// A zero divisor would make divide throw ArithmeticException, so zero in either
				// operand returns ZERO before any division happens.
				return BigDecimal.ZERO;
			} else {
				// Example: dividend 10, divisor 4, scale 2 and HALF_UP give 2.50; the quotient
				// always carries exactly scale decimal places.
				return dividendValue.divide(divisorValue, scale, roundingMode);
			}
		}
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(dividend, divisor);
		};
		
		@Override
		public void dispose() {
			unbind(dividend, divisor);
		}
		
	}
	
	/**
	 * Computes numerator as a percentage (0.00 to 100.00) of denominator
	 */
	public static class BigDecimalPercentageBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> numerator;
		private final ObservableValue<BigDecimal> denominator;
		private final int scale;
		/**
		 * When false, a null input gives null, and so does a zero numerator or denominator, where
		 * the true setting would give ZERO.
		 */
		private final boolean nullsAsZero;
		
		public BigDecimalPercentageBinding(ObservableValue<BigDecimal> numerator, ObservableValue<BigDecimal> denominator, int scale) {
			this(numerator, denominator, scale, true); //nulls compute as 0
		}
		public BigDecimalPercentageBinding(ObservableValue<BigDecimal> numerator, ObservableValue<BigDecimal> denominator, int scale, boolean nullsAsZero) {
			super();
			bind(numerator, denominator);
			this.numerator = numerator;
			this.denominator = denominator;
			this.scale = scale;
			this.nullsAsZero = nullsAsZero;
		}
		@Override
		protected BigDecimal computeValue() {
			final BigDecimal denominatorValue = denominator.getValue();
			final BigDecimal numeratorValue = numerator.getValue();
			if (numeratorValue == null || denominatorValue == null) {
				return nullsAsZero?BigDecimal.ZERO:null;
			} else if (numeratorValue.signum() == 0 || denominatorValue.signum() == 0) {
				return nullsAsZero?BigDecimal.ZERO:null;
			} else {
				// Dividing to scale+2 places and then shifting the point two places right gives a
				// result with exactly scale decimals. For example, numerator 1, denominator 3 and
				// scale 2 give 0.3333 and then 33.33. HALF_UP rounding happens before the shift.
				return numeratorValue.divide(denominatorValue, scale+2, RoundingMode.HALF_UP).movePointRight(2);
			}
		}
		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(numerator, denominator);
		}
		
		
		@Override
		public void dispose() {
			unbind(numerator, denominator);
		}
		
	}
	
	/**
	 * Shifts the source value two decimal places left, so 12345 becomes 123.45. movePointLeft
	 * keeps every digit, so no rounding occurs, and a null source gives null.
	 */
	public static class DollarValueBinding extends ObjectBinding<BigDecimal> {
		
		private final ObservableValue<BigDecimal> value;
		
		public DollarValueBinding(ObservableValue<BigDecimal> value)  {
			super();
			bind(value);
			this.value = value;
		}
		
		@Override
		protected BigDecimal computeValue() {
			final BigDecimal amount = value.getValue();
			return amount!=null?amount.movePointLeft(2):null; 
		}
		
		@Override
		public void dispose() {
			unbind(value);
		}
		
		
	}
	
	/**
	 * Binding implementation for constant or null values
	 */
	public static class ConstantBinding implements Binding<BigDecimal> {
		/**
		 * The fixed value, which may be null, returned by every getValue call. Because it never
		 * changes, the listener methods below keep no listeners and no invalidation or change
		 * event is ever fired.
		 */
		private final BigDecimal value;
		
		public ConstantBinding(BigDecimal value) {
			super();
			this.value = value;
		}

		public BigDecimal getValue() {
			return value;
		}

		public boolean isValid() {
			// a constant is always valid
			return true;
		}

		public void addListener(InvalidationListener listener) {
			//no-op
		}

		public void removeListener(InvalidationListener listener) {
			
			//no-op
		}

		public void addListener(
				ChangeListener<? super BigDecimal> listener) {
			
		}

		public void removeListener(
				ChangeListener<? super BigDecimal> listener) {
			
		}

		public void dispose() {
			
		}

		public void invalidate() {
			// Constants cant be invalidated
			
		}

		public ObservableList<?> getDependencies() {
			return FXCollections.emptyObservableList();
		}

		
		
	}
	
	/**
	 * Averages the source values, with the Setting deciding how nulls are counted.
	 */
	public static class BigDecimalMeanBinding extends ObjectBinding<BigDecimal> {
		
		/**
		 * RETURN_NULL_IF_ANY gives null when any source is null. RETURN_NULL_IF_ALL counts nulls
		 * as zero in the average and gives null only when every source is null. IGNORE_NULLS
		 * divides by the number of non-null sources and also gives null when all are null.
		 */
		public static enum Setting {
			RETURN_NULL_IF_ANY,
			RETURN_NULL_IF_ALL,
			IGNORE_NULLS;
		}
		
		private final ObservableValue<BigDecimal> [] dependencies;
		private final Setting setting;
		
		public BigDecimalMeanBinding(List<ObservableValue<BigDecimal>> dependencies, Setting setting) {
			// The list entries are copied into an array and passed to the varargs constructor,
			// which binds them.
			this(setting, dependencies.toArray(new ObservableValue [dependencies.size()]));
		}
		
		public BigDecimalMeanBinding(Setting setting, ObservableValue<BigDecimal> ... dependencies) {
			bind(dependencies);
			this.dependencies = dependencies;
			this.setting = setting;
		}

		@Override
		protected BigDecimal computeValue() {
			BigDecimal sum = BigDecimal.ZERO;
			int numNull = 0;
			
			for (ObservableValue<BigDecimal> dependency : dependencies) {
				BigDecimal value = dependency.getValue();
				if (value != null) {
					sum = sum.add(value);
				} else {
					numNull++;
				}
			}
			
			if (setting.equals(Setting.RETURN_NULL_IF_ANY) && numNull > 0) {
				return null;
			} else if ((setting.equals(Setting.RETURN_NULL_IF_ALL) || setting.equals(Setting.IGNORE_NULLS)) && numNull == dependencies.length) {
				return null;
			} else {
				int divisor = dependencies.length;
				if (setting.equals(Setting.IGNORE_NULLS)) {
					divisor = divisor - numNull;
				}
				
				// Example with sources 2, null and 4: IGNORE_NULLS gives 6 / 2 = 3,
				// RETURN_NULL_IF_ALL gives 6 / 3 = 2, and RETURN_NULL_IF_ANY gives null. DECIMAL64
				// limits the quotient to 16 significant digits with HALF_EVEN rounding, so 1 / 3
				// gives 0.3333333333333333.
				return sum.divide(new BigDecimal(divisor), MathContext.DECIMAL64);
			}
		}

		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(dependencies);
		}
		
		@Override
		public void dispose() {
			unbind(dependencies);
		}
		
	}

	/**
	 * Totals the source values and skips nulls. The total starts at ZERO, so no sources or
	 * all-null sources give ZERO rather than null.
	 */
	public static class BigDecimalSumBinding extends ObjectBinding<BigDecimal> {
		
		private final ObservableValue<BigDecimal> [] dependencies;

		public BigDecimalSumBinding(List<ObservableValue<BigDecimal>> dependencies) {
			this(dependencies.toArray(new ObservableValue [dependencies.size()]));
		}
		
		public BigDecimalSumBinding(ObservableValue<BigDecimal>... dependencies) {
			bind(dependencies);
			this.dependencies = dependencies;
		};

		@Override
		protected BigDecimal computeValue() {
			BigDecimal sum = BigDecimal.ZERO;
			
			for (ObservableValue<BigDecimal> dependency : dependencies) {
				BigDecimal value = dependency.getValue();
				if (value != null) {
					sum = sum.add(value);
				} 
			}
			
			return sum;
		}

		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(dependencies);
		}
		
		@Override
		public void dispose() {
			unbind(dependencies);
		}
		
	}
	
	/**
	 * Simple Add; both values must be non-null
	 *
	 */
	public static class BigDecimalAddBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> first;
		private final ObservableValue<BigDecimal> second;
		
		public BigDecimalAddBinding(ObservableValue<BigDecimal> first, ObservableValue<BigDecimal> second) {
			super();
			bind(first, second);
			this.first = first;
			this.second = second;
		}
		@Override
		protected BigDecimal computeValue() {
			// A null in either source makes this throw NullPointerException when the value is
			// computed.
			return first.getValue().add(second.getValue());
		}
		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(first, second);
		};
		
		@Override
		public void dispose() {
			unbind(first, second);
		}
		
		
		
	}
	
	/**
	 * Add from many ignoring null values
	 *
	 */
	public static class BigDecimalAddManyBinding extends ObjectBinding<BigDecimal> {
		private final ObservableValue<BigDecimal> [] dependencies;
		
		@SafeVarargs
        public BigDecimalAddManyBinding(ObservableValue<BigDecimal> ... dependencies) {
			super();
			this.dependencies = dependencies;
			bind(dependencies);
		}
		@Override
		protected BigDecimal computeValue() {
			// Starts from null and takes the first value while the running total is still null, so
			// leading nulls are passed over and later nulls are skipped. Sources null, 2, null and
			// 3 give 5. No sources, or all-null sources, give null, unlike BigDecimalSumBinding,
			// which gives ZERO.
			BigDecimal value = null;
			for(ObservableValue<BigDecimal> dependency : dependencies) {
				final BigDecimal next = dependency.getValue();
				if (value == null) {
					value = next;
				} else if (next != null){
					value = value.add(next);
				}
			}
			return value;
		}
		
		@Override
		public ObservableList<?> getDependencies() {
			return FXCollections.observableArrayList(dependencies);
		};
		
		@Override
		public void dispose() {
			unbind(dependencies);
		}
	}
	
}

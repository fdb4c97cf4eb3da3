/*
 * Turns an observable BigDecimal into a whole-number string prefixed with a dollar sign, after
 * shifting the value two places left; a null value becomes an empty string.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class DollarFormatBinding extends StringBinding {
	private final ObservableValue<BigDecimal> source;
	public DollarFormatBinding(ObservableValue<BigDecimal> source) {
		super();
		bind(source);
		this.source = source;
	}
	
	protected String computeValue() {
		if (source.getValue() == null) {
			return "";
		}
		BigDecimal dollars = source.getValue().movePointLeft(2);
		// Example: 123456 becomes 1234.56, rounds HALF_EVEN to 1235, and prints as $1,235 in a
		// locale with comma grouping. 250 becomes 2.50 and rounds down to $2.
		dollars = dollars.setScale(0, RoundingMode.HALF_EVEN);
		return "$" + NumberFormat.getIntegerInstance().format(dollars);
	} 
}

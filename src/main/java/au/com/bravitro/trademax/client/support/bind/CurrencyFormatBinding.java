/*
 * Formats an observable number with the default locale's currency format, fetching a new
 * NumberFormat on each recomputation; a null value becomes an empty string.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.text.NumberFormat;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class CurrencyFormatBinding<T extends Number> extends StringBinding {
	private final ObservableValue<T> source;
	public CurrencyFormatBinding(ObservableValue<T> source) {
		super();
		bind(source);
		this.source = source;
	}
	
	protected String computeValue() {
		if (source.getValue() == null) {
			return "";
		}
		return NumberFormat.getCurrencyInstance().format(source.getValue());
	} 
}

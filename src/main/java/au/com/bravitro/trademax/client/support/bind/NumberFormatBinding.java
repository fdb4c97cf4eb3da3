/*
 * Formats an observable number with a NumberFormat, either one the caller supplies or the default
 * locale's general number format; a null value becomes an empty string.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.text.NumberFormat;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class NumberFormatBinding<T extends Number> extends StringBinding {
	private final ObservableValue<? extends T> source;
	private final NumberFormat numberFormat;
	public NumberFormatBinding(ObservableValue<? extends T> source) {
		this(source, NumberFormat.getNumberInstance());
	}
	public NumberFormatBinding(ObservableValue<? extends T> source, NumberFormat numberFormat) {
		super();
		bind(source);
		this.source = source;
		// The format is stored and reused on every recomputation, so later changes to the supplied
		// instance affect the output.
		this.numberFormat = numberFormat;
	}
	
	protected String computeValue() {
		if (source.getValue() == null) {
			return "";
		}
		return numberFormat.format(source.getValue());
	} 
}

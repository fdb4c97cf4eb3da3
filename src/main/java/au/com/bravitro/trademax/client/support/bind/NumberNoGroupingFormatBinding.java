/*
 * Formats an observable number with the shared Formats.CURRENCY_FORMAT instance and recomputes
 * whenever the source changes.
 */
package au.com.bravitro.trademax.client.support.bind;

import au.com.bravitro.trademax.client.support.format.Formats;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class NumberNoGroupingFormatBinding<T extends Number> extends StringBinding {
	private final ObservableValue<T> source;
	private final String nullValue;
	
	public NumberNoGroupingFormatBinding(ObservableValue<T> source) {
		this(source, "");
	}
	
	public NumberNoGroupingFormatBinding(ObservableValue<T> source, String nullValue) {
		super();
		bind(source);
		this.source = source;
		this.nullValue = nullValue;
	}
	
	@Override
	protected String computeValue() {
		if (source.getValue() == null) {
			// A null value shows the configured placeholder, which the one-argument constructor
			// sets to an empty string.
			return nullValue;
		}
		return Formats.CURRENCY_FORMAT.format(source.getValue());
	} 
}

/*
 * Formats an observable Date with a SimpleDateFormat pattern that is built once per binding,
 * optionally in a given time zone; a null date becomes an empty string.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class DateFormatBinding extends StringBinding {
	private final SimpleDateFormat dateFormat;
	private final ObservableValue<Date> source;
	
	public DateFormatBinding(ObservableValue<Date> source, String format) {
		this(source, format, null);
	}

	public DateFormatBinding(ObservableValue<Date> source, String format, TimeZone timeZone) {
		super();
		bind(source);
		this.source = source;
		dateFormat = new SimpleDateFormat(format);
		// A null time zone leaves the formatter on the JVM default time zone.
		if (timeZone != null) {
			dateFormat.setTimeZone(timeZone);
		}
	}
	@Override
	protected String computeValue() {
		if (source.getValue() == null) {
			return "";
		}
		return dateFormat.format(source.getValue());
	}
	
	
	
}

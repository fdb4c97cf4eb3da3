/*
 * Formats a number as a rounded whole value with a thousand-step suffix, shown in the trace below.
 */
package au.com.bravitro.trademax.client.support.format;

import javafx.util.StringConverter;

public class AbbreviatedNumberStringConverter extends StringConverter<Number> {
	private static final String[] suffix = {"", "K", "M", "B", "T", "Q"};
	@Override
	public String toString(Number object) {
		if (object == null) return "";
		int suffixIndex = 0;
		double val = object.doubleValue();
		// Testing the rounded value avoids "1000K". For 999600: 999.6 rounds to 1000, so it
		// divides again to 0.9996, which gives "1M". Negative values never reach 1000 here, so
		// they stay unabbreviated.
		while (suffixIndex < suffix.length - 1 && Math.round(val) >= 1000) {
			val /= 1000.0;
			++suffixIndex;
		}
		long rounded = Math.round(val);
		return rounded + suffix[suffixIndex];
	}

	@Override
	public Number fromString(String string) {
		// Rounding loses precision, so the text cannot be parsed back.
		throw new UnsupportedOperationException("toString can possibly round, so going back will only give wrong results.");
	}
	
}

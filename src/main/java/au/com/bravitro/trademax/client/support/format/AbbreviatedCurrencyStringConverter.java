/*
 * Adds a dollar sign to the abbreviated number, so 1500000 becomes "$2M" and null becomes "".
 */
package au.com.bravitro.trademax.client.support.format;

public class AbbreviatedCurrencyStringConverter extends AbbreviatedNumberStringConverter {
	@Override
	public String toString(Number value) {
		if (value == null) return "";
		return "$" + super.toString(value);
	}
	
}

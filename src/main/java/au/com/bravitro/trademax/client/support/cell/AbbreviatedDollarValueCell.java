package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;

import javax.annotation.Nonnull;

/**
 * An abbreviated dollar value cell; the value is moved two decimal places to
 * the left before it is abbreviated and shown with a "$" prefix.
 *
 * @param <S>
 *            Table class
 */
public class AbbreviatedDollarValueCell<S> extends AbbreviatedNumberCell<S, BigDecimal> {

	public AbbreviatedDollarValueCell() {
		super("$");
	}

	@Override
	protected void updateItemNotEmpty(@Nonnull BigDecimal value) {
		// The value is moved two places left before abbreviation, so 123456 is treated as 1234.56.
		super.updateItemNotEmpty(value.movePointLeft(2));
	}
}

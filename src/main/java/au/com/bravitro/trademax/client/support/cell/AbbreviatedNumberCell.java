/*
 * Shows a numeric table value in a right-aligned cell as the text returned by NumberAbbreviator,
 * with an optional prefix such as a currency sign. When tooltips are enabled and the value was
 * abbreviated, a tooltip shows the full value with the same prefix.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.NumberAbbreviator;

import java.text.DecimalFormat;

import javafx.scene.control.Tooltip;

import javax.annotation.Nonnull;

public class AbbreviatedNumberCell<S, T extends Number> extends AbstractTableCell<S, T> {

	/**
	 * Groups thousands and keeps at most two fraction digits, so 1234567.891 becomes 1,234,567.89.
	 * It is static and shared by all instances.
	 */
	private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##");

	private final String prefix;
	private final boolean withTooltip;

	public AbbreviatedNumberCell(String prefix, boolean withTooltip) {
		this.prefix = prefix;
		this.withTooltip = withTooltip;
		getStyleClass().add("right-align-cell");
	}

	/**
	 * @param prefix
	 *            currency or other prefix.
	 */
	public AbbreviatedNumberCell(String prefix) {
		this(prefix, false);
	}

	/**
	 * No currency or other prefix.
	 */
	public AbbreviatedNumberCell() {
		// A null prefix makes the shown text just the abbreviated text.
		this(null, false);
	}

	@Override
	protected void updateItemNotEmpty(@Nonnull T value) {

		NumberAbbreviator.AbbreviationResult abbreviated = NumberAbbreviator.abbreviate(value);

		// The other branch clears the tooltip because cells are reused across rows, and a tooltip
		// from an earlier abbreviated value would otherwise stay.
		if (withTooltip && abbreviated.isAbbreviated()) {
			tooltip(value);
		} else {
			setTooltip(null);
		}

		setText(prefix != null ? prefix + abbreviated.getText() : abbreviated.getText());
	}

	private void tooltip(Number value) {
		if (prefix != null) {
			setTooltip(new Tooltip(prefix + NUMBER_FORMAT.format(value)));
		} else {
			setTooltip(new Tooltip(NUMBER_FORMAT.format(value)));
		}
	}
}

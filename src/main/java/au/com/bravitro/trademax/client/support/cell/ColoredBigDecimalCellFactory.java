/*
 * Builds right-aligned table cells for BigDecimal values, formatted with a NumberFormat. Each cell
 * gets one style class by sign: neutral for zero and for empty rows, positive above zero, negative
 * below zero. The class names can carry a prefix. Zero can be shown as fixed replacement text
 * instead of its formatted value.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.util.Callback;

public class ColoredBigDecimalCellFactory<S> implements Callback<TableColumn<S, BigDecimal>, TableCell<S, BigDecimal>> {

	public static final String NEUTRAL_NUMBER_BASE_STYLE = "neutralNumber";
	public static final String POSITIVE_NUMBER_BASE_STYLE = "positiveNumber";
	public static final String NEGATIVE_NUMBER_BASE_STYLE = "negativeNumber";

	private final NumberFormat numberFormat;
	/**
	 * Text shown instead of the formatted number when the value is zero. Null means zero is
	 * formatted like any other value.
	 */
	private final String zeroValue;
	/**
	 * All three are resolved once in the constructor and read by every cell this factory creates.
	 */
	private String neutralStyle;
	private String positiveStyle;
	private String negativeStyle;

	/**
	 * @param numberFormatPattern
	 *            see {@link java.text.DecimalFormat}
	 */
	public ColoredBigDecimalCellFactory(String numberFormatPattern) {
		this(numberFormatPattern, null);
	}

	/**
	 * @param numberFormatPattern
	 *            see {@link java.text.DecimalFormat}
	 */
	public ColoredBigDecimalCellFactory(String numberFormatPattern, String stylePrefix) {
		this(new DecimalFormat(numberFormatPattern), stylePrefix);
	}

	public ColoredBigDecimalCellFactory(NumberFormat numberFormat, String stylePrefix) {
		this(numberFormat, stylePrefix, null);
	}

	/**
	 * @param numberFormat can #getNumberInstance
	 * @param zeroValue option value for 0.
	 */
	public ColoredBigDecimalCellFactory(NumberFormat numberFormat, String stylePrefix, String zeroValue) {
		this.numberFormat = numberFormat;
		this.zeroValue = zeroValue;
		neutralStyle = buildStyle(stylePrefix, NEUTRAL_NUMBER_BASE_STYLE);
		positiveStyle = buildStyle(stylePrefix, POSITIVE_NUMBER_BASE_STYLE);
		negativeStyle = buildStyle(stylePrefix, NEGATIVE_NUMBER_BASE_STYLE);
	}

	/**
	 * Joins prefix and base with a hyphen, so the prefix "trade" gives "trade-positiveNumber". A
	 * null prefix leaves the base name unchanged.
	 */
	private String buildStyle(String prefix, String baseStyle) {
		return prefix == null ? baseStyle : String.format("%s-%s", prefix, baseStyle);
	}

	@Override
	public TableCell<S, BigDecimal> call(TableColumn<S, BigDecimal> tableColumn) {
		return new TableCell<S, BigDecimal>() {

			@Override
			protected void updateItem(BigDecimal quantity, boolean empty) {
				super.updateItem(quantity, empty);

				// These are removed before the new class is added, so a reused cell holds only the
				// class for its current value.
				getStyleClass().remove(neutralStyle);
				getStyleClass().remove(positiveStyle);
				getStyleClass().remove(negativeStyle);

				if(!empty && quantity != null) {

					setAlignment(Pos.CENTER_RIGHT);


					// signum ignores scale, so 0, 0.00 and 0E+2 are all neutral.
					if(quantity.signum() == 0) {
						getStyleClass().add(neutralStyle);
					} else if(quantity.signum() > 0) {
						getStyleClass().add(positiveStyle);
					} else {
						getStyleClass().add(negativeStyle);
					}

					// The same scale-free zero test applies here. For example, with zeroValue "-",
					// a value of 0.00 shows "-" and not its formatted digits.
					if (quantity.signum() == 0 && zeroValue != null) {
						setText(zeroValue);
					} else {
						setText(numberFormat.format(quantity));
					}

				} else {
					// Empty rows show no text and get the neutral class.
					setText(null);
					getStyleClass().add(neutralStyle);
				}
			}
		};
	}
}

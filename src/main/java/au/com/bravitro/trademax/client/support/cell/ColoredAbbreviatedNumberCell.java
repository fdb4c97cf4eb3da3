/*
 * Right-aligned table cell that shows the abbreviated text from NumberAbbreviator for a
 * BigDecimal. It gives the cell one style class by sign: neutral for zero, positive above zero,
 * negative below zero. Empty rows show no text and get the neutral class. With tooltips enabled,
 * an abbreviated value gets a tooltip with the full number, grouped and with at most two decimals;
 * any other value clears the tooltip.
 */
package au.com.bravitro.trademax.client.support.cell;

import au.com.bravitro.trademax.client.support.NumberAbbreviator;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

public class ColoredAbbreviatedNumberCell<S, T extends BigDecimal> extends TableCell<S, T> {

    public static final String NEUTRAL_STYLE = "neutralNumber";
    public static final String POSITIVE_STYLE = "positiveNumber";
    public static final String NEGATIVE_STYLE = "negativeNumber";

    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##");

    private final boolean withTooltip;

	public ColoredAbbreviatedNumberCell() {
        this(false);
	}

    public ColoredAbbreviatedNumberCell(boolean withTooltip) {
        this.withTooltip = withTooltip;
    }

    @Override
    protected void updateItem(T value, boolean empty) {
		super.updateItem(value, empty);

		// All three classes are removed before one is added, so a reused cell keeps only the class
		// for its current value.
		getStyleClass().remove(NEUTRAL_STYLE);
		getStyleClass().remove(POSITIVE_STYLE);
		getStyleClass().remove(NEGATIVE_STYLE);

        if(!empty && value != null) {

            setAlignment(Pos.CENTER_RIGHT);

            // signum ignores scale, so 0.00 and 0 both count as zero and get the neutral class.
            if(value.signum() == 0) {
			    getStyleClass().add(NEUTRAL_STYLE);
		    } else if(value.signum() > 0) {
			    getStyleClass().add(POSITIVE_STYLE);
		    } else {
			    getStyleClass().add(NEGATIVE_STYLE);
		    }

            NumberAbbreviator.AbbreviationResult abbreviated = NumberAbbreviator.abbreviate(value);

            // With tooltips disabled, the cell never changes its tooltip.
            if (withTooltip && abbreviated.isAbbreviated()) {
                tooltip(value);
            } else if (withTooltip) {
                setTooltip(null);
            }

            setText(abbreviated.getText());

		} else {
            setText(null);
            if(withTooltip) {
                setTooltip(null);
            }
            // Empty rows are styled neutral, not left without a class.
            getStyleClass().add(NEUTRAL_STYLE);
        }
    }

    private void tooltip(Number value) {
        setTooltip(new Tooltip(NUMBER_FORMAT.format(value)));
    }
}

/*
 * Right-aligned table cell for text values that chooses a sign style class from the text itself. A
 * leading "--" gives neutral, a single leading "-" gives negative, and anything else, including
 * empty text, gives positive. The text is shown as given. With tooltips enabled, the tooltip
 * repeats the full text. Empty rows show nothing and get the neutral class.
 */
package au.com.bravitro.trademax.client.support.cell;

import java.text.DecimalFormat;

import javafx.geometry.Pos;
import javafx.scene.control.TableCell;
import javafx.scene.control.Tooltip;

public class ColoredAbbreviatedStringCell<S, T extends String> extends TableCell<S, T> {

    public static final String NEUTRAL_STYLE = "neutralNumber";
    public static final String POSITIVE_STYLE = "positiveNumber";
    public static final String NEGATIVE_STYLE = "negativeNumber";

    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##");

    private final boolean withTooltip;

	public ColoredAbbreviatedStringCell() {
        this(false);
	}

    public ColoredAbbreviatedStringCell(boolean withTooltip) {
        this.withTooltip = withTooltip;
    }

    @Override
    protected void updateItem(T value, boolean empty) {
		super.updateItem(value, empty);

		// Removing all three classes before adding one stops a reused cell from keeping the class
		// of an earlier row.
		getStyleClass().remove(NEUTRAL_STYLE);
		getStyleClass().remove(POSITIVE_STYLE);
		getStyleClass().remove(NEGATIVE_STYLE);

        if(!empty && value != null) {

            setAlignment(Pos.CENTER_RIGHT);

            // The "--" check must come first because such text also starts with "-". For example,
            // "--" is neutral, "-1.5K" is negative and "2.3M" is positive.
            if(value.startsWith("--")) {
			    getStyleClass().add(NEUTRAL_STYLE);
		    } else if(value.startsWith("-")) {
			    getStyleClass().add(NEGATIVE_STYLE);
		    } else {
                getStyleClass().add(POSITIVE_STYLE);
            }

            // Unlike the numeric cell, the tooltip is set for every non-empty value, not only
            // abbreviated ones.
            if (withTooltip) {
                tooltip(value);
            }

            setText(value);

		} else {
            setText(null);
            if(withTooltip) {
                setTooltip(null);
            }
            getStyleClass().add(NEUTRAL_STYLE);
        }
    }

    private void tooltip(String value) {
        setTooltip(new Tooltip(value));
    }
}

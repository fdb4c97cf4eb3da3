/*
 * Sets one of three CSS style classes on a node according to the sign of the latest BigDecimal
 * value, so stylesheets can colour positive numbers, negative numbers, and zero or null
 * differently.
 */
package au.com.bravitro.trademax.client.support.bind;

import java.math.BigDecimal;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;

/**
 * Colours a optional(allows null values) number node as positive, negative or neutral
 *
 */
public class ColoringChangeListener implements ChangeListener<BigDecimal> {
	private final Node widgetToColor;
	public static final String NEUTRAL_NUMBER_BASE_STYLE = "neutralNumber";
	public static final String POSITIVE_NUMBER_BASE_STYLE = "positiveNumber";
	public static final String NEGATIVE_NUMBER_BASE_STYLE = "negativeNumber";
	
	public ColoringChangeListener(Node widgetToColor) {
		super();
		this.widgetToColor = widgetToColor;
	}

	@Override
    public void changed(ObservableValue<? extends BigDecimal> paramObservableValue, BigDecimal previousValue, BigDecimal newValue) {
		applyColoring(newValue);
	}

	/**
	 * Public, so a caller can colour the node for the current value directly, since changed runs
	 * only on later changes. The three removals come first so that a switch such as positive to
	 * negative leaves only the new class. Zero and null both get the neutral class.
	 */
	public void applyColoring(BigDecimal newValue) {
		widgetToColor.getStyleClass().remove(NEUTRAL_NUMBER_BASE_STYLE);
		widgetToColor.getStyleClass().remove(POSITIVE_NUMBER_BASE_STYLE);
		widgetToColor.getStyleClass().remove(NEGATIVE_NUMBER_BASE_STYLE);
		if (newValue == null || newValue.signum() == 0) {
			widgetToColor.getStyleClass().add(NEUTRAL_NUMBER_BASE_STYLE);
		} else {
			if (newValue.signum() > 0) {
				widgetToColor.getStyleClass().add(POSITIVE_NUMBER_BASE_STYLE);
			} else {
				widgetToColor.getStyleClass().add(NEGATIVE_NUMBER_BASE_STYLE);
			}
		}
	}
	
}

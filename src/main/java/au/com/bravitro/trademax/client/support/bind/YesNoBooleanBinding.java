/*
 * Reads as true only when the observed string equals "Y" exactly. Any other value, including "N",
 * lowercase "y" or null, gives false. The dependency lasts from construction until dispose.
 */
package au.com.bravitro.trademax.client.support.bind;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.value.ObservableValue;

/**
 * Creates a boolean binding from a wrapped "Y" or "N" object
 */
public class YesNoBooleanBinding extends BooleanBinding {
    private final ObservableValue<String> observableValue;

    public YesNoBooleanBinding(ObservableValue<String> observableValue) {
        this.observableValue = observableValue;
        bind(this.observableValue);
    }

    @Override
    public void dispose() {
        super.dispose();
        unbind(observableValue);
    }
    @Override
    protected boolean computeValue() {
        return "Y".equals(this.observableValue.getValue());
    }
}

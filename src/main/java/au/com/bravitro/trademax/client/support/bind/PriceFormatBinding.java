/*
 * Shows a BigDecimal observable as display text. The binding recomputes on each change of the
 * source by passing the value to Formats.CURRENCY_FORMAT, and gives an empty string while the
 * source holds null.
 */
package au.com.bravitro.trademax.client.support.bind;

import au.com.bravitro.trademax.client.support.format.Formats;

import java.math.BigDecimal;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;

public class PriceFormatBinding extends StringBinding {
    private final ObservableValue<BigDecimal> source;

    public PriceFormatBinding(ObservableValue<BigDecimal> source) {
        bind(source);
        this.source = source;
    }
    @Override
    public void dispose() {
        super.dispose();
        // Releases the dependency the constructor registered, so changes to the source stop
        // invalidating this binding.
        unbind(source);
    }
    @Override
    protected String computeValue() {
        if (source.getValue() == null) {
            return "";
        }
        return Formats.CURRENCY_FORMAT.format(source.getValue());
    }
}

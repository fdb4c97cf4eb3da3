package au.com.bravitro.trademax.client.support.bind;

import au.com.bravitro.trademax.client.support.NumberAbbreviator;

import java.text.DecimalFormat;

import javafx.beans.binding.StringBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tooltip;

/**
 * Binding specifically to bind to the value of a number field such as a monetary value.  It
 * displays in shortened form (see {@link NumberAbbreviator}) if possible with a {@link Tooltip}
 * containing the actual value as a comma separated String if there has been abbreviation.
 */
public class AbbreviatedNumberBinding<T extends Number> extends StringBinding {
    /**
     * Groups thousands and keeps at most two decimals. For example, 1234567.891 formats as
     * 1,234,567.89.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##");
    private final String prefix;
    private final ObservableValue<? extends T> source;

    public AbbreviatedNumberBinding(ObservableValue<? extends T> source) {
        this(source, null);
    }

    public AbbreviatedNumberBinding(ObservableValue<? extends T> source, final String prefix) {
        this.prefix = prefix;
        super.bind(source);
        this.source = source;
    }

    @Override
    public void dispose() {
        // The parent is disposed first, then the dependency on the source is dropped.
        super.dispose();
        super.unbind(source);
    }

    @Override
    protected String computeValue() {
        final T value = source.getValue();
        // A null source value shows as an empty string instead of failing.
        if (value == null) {
            return "";
        }

        NumberAbbreviator.AbbreviationResult result = NumberAbbreviator.abbreviate(value);
        if (result.isAbbreviated()) {
            tooltip(value);
        }

        // A null prefix adds nothing to the text.
        return prefix != null
                ? prefix + result.getText()
                : result.getText();
    }

    private Tooltip tooltip(final Number value) {
        return prefix != null
                ? new Tooltip(prefix + NUMBER_FORMAT.format(value))
                : new Tooltip(NUMBER_FORMAT.format(value));
    }
}

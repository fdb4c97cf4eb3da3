package au.com.bravitro.trademax.client.support.bind;

import java.text.DecimalFormat;

import javafx.beans.binding.ObjectBinding;
import javafx.beans.value.ObservableValue;
import javafx.scene.control.Tooltip;

/**
 * Binding specifically to setup a tooltip showing a comma separated display of a monetary value that
 * has been abbreviated.
 * This does not actually modify the visible value but is used to help disambiguate people who are
 * used to viewing these values written in full.
 */
public class AbbreviatedTooltipBinding<T extends Number> extends ObjectBinding<Tooltip> {
    /**
     * Groups thousands and keeps at most two decimals. For example, 2500.5 formats as 2,500.5.
     */
    private static final DecimalFormat NUMBER_FORMAT = new DecimalFormat("#,##0.##");
    private final String prefix;
    private final ObservableValue<? extends T> source;

    public AbbreviatedTooltipBinding(ObservableValue<? extends T> source) {
        this(source, null);
    }

    public AbbreviatedTooltipBinding(ObservableValue<? extends T> source, String prefix) {
        this.prefix = prefix;
        this.source = source;
        super.bind(source);
    }

    @Override
    protected Tooltip computeValue() {
        final T value = source.getValue();
        // A null source value gives no tooltip.
        if (value == null) {
            return null;
        }

        // Only values above 1000 get a tooltip. longValue truncates, so 1000.9 counts as 1000 and
        // gets none.
        if (value.longValue() > 1000) {
            return tooltip(value);
        } else {
            return null;
        }
    }

    private Tooltip tooltip(final Number value) {
        return prefix != null
                ? new Tooltip(prefix + NUMBER_FORMAT.format(value))
                : new Tooltip(NUMBER_FORMAT.format(value));
    }
}

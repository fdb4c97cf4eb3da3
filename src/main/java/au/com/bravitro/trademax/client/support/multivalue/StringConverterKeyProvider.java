package au.com.bravitro.trademax.client.support.multivalue;

import javafx.util.StringConverter;

/**
 * Uses the converter to uniquely identify this object (assuming the objects are different).
 *
 */
public class StringConverterKeyProvider<T> implements KeyProvider<T> {
    private final StringConverter<T> converter;

    public StringConverterKeyProvider(StringConverter<T> converter) {
        this.converter = converter;
    }

    @Override
    public Object getKey(T value) {
        // Items showing the same text count as duplicates, even when equals says they differ.
        return converter.toString(value);
    }
}

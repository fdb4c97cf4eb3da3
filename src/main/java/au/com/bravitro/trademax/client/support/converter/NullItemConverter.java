/*
 * Display-only converter that wraps another one: non-null items are formatted by the wrapped
 * converter, and null becomes the configured text, "All" by default. Parsing text back throws
 * UnsupportedOperationException.
 */
package au.com.bravitro.trademax.client.support.converter;

import javafx.util.StringConverter;

public class NullItemConverter<E> extends StringConverter<E> {

    private final String nullItemText;
    private final StringConverter<E> converter;

    public NullItemConverter(StringConverter<E> converter) {
        this("All", converter);
    }

    public NullItemConverter(String nullItemText, StringConverter<E> converter) {
        this.nullItemText = nullItemText;
        this.converter = converter;
    }

    @Override
    public String toString(E e) {
        return e != null ? converter.toString(e) : nullItemText;
    }

    @Override
    public E fromString(String s) {
        throw new UnsupportedOperationException();
    }
}

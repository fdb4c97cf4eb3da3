/*
 * Display-only enum converter: non-null constants are named through EnumUtil's camel-case form,
 * and null shows the given text, "All" by default. Parsing text back throws
 * UnsupportedOperationException.
 */
package au.com.bravitro.trademax.client.support.converter;

import com.dionglobal.trademax.common.util.EnumUtil;

import javafx.util.StringConverter;

public class EnumStringConverter<E extends Enum<E>> extends StringConverter<E> {

    private final String nullItemText;

    public EnumStringConverter() {
        this("All");
    }

    public EnumStringConverter(String nullItemText) {
        this.nullItemText = nullItemText;
    }

    @Override
    public String toString(E e) {
        return e != null ? EnumUtil.getNameAsCamelCase(e) : nullItemText;
    }

    @Override
    public E fromString(String s) {
        throw new UnsupportedOperationException();
    }
}

/*
 * Builds a table from beans by reflection: each property name selects a public no-argument
 * accessor named after it plus "Property", and the value of the JavaFX Property it returns becomes
 * the cell. The accessors are resolved once per generation, before any row is read, so a bad name
 * fails with IllegalArgumentException even for an empty row list. The first row holds the escaped
 * headers, the rest hold raw values, and there is no totals row.
 */
package au.com.bravitro.trademax.client.support.table.export;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.Property;

/**
 * Generates a string table for a collection of beans based on their properties.
 *
 * @param <T> Bean type
 */
public class PropertyBasedStringTableGenerator<T> extends AbstractStringTableGenerator {
    private final Class<T> clazz;

    private final List<T> rows;
    private final List<String> headers;
    private final List<String> propertyNames;

    public PropertyBasedStringTableGenerator(Class<T> clazz, List<T> rows, List<String> headers,
                                             List<String> propertyNames) {
        this.clazz = clazz;
        this.rows = rows;
        this.headers = headers;
        this.propertyNames = propertyNames;
    }

    @Override
    public List<List<Object>> generateTable(boolean stringValues) {
        if (propertyNames.size() != headers.size())
            throw new IllegalArgumentException("Size of headers and propertyNames must be equal.");

        List<Method> propertyMethods = new ArrayList<>(propertyNames.size());
        for (String propertyName : propertyNames) {
            try {
                // For example, the name "price" looks up priceProperty(); getMethod finds only
                // public methods, including inherited ones.
                propertyMethods.add(clazz.getMethod(propertyName + "Property"));
            } catch (NoSuchMethodException e) {
                throw new IllegalArgumentException("No matching method for property " + propertyName + "found", e);
            }
        }

        List<List<Object>> data = new ArrayList<>();

        List<Object> headerStrings = new ArrayList<>();

        for (String header : headers)
            headerStrings.add(escape(header));

        data.add(headerStrings);

        for (T row : rows) {
            List<Object> rowValues = new ArrayList<>();
            for (Method propertyMethod : propertyMethods) {
                // InvocationTargetException wraps any exception thrown by the accessor itself;
                // both reflection failures are rethrown as IllegalStateException naming the method
                // and the row.
                try {
                    Property<?> property = (Property<?>) propertyMethod.invoke(row);

                    Object value = property.getValue();
                    rowValues.add(value);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    throw new IllegalStateException("Error invoking method " + propertyMethod.getName() + " on "
                            + row.toString(), e);
                }
            }
            data.add(rowValues);
        }
        return data;
    }

}

/*
 * Turns a list of items into a table: one escaped header row, then one row per item with a value
 * from each callback, then an optional totals row. The check that callbacks match headers runs
 * each time the table is generated, not at construction.
 */
package au.com.bravitro.trademax.client.support.table.export;

import java.util.ArrayList;
import java.util.List;

import javafx.util.Callback;

/**
 * Generates a table data structure based on callback functions.
 *
 * @param <T> Business item type.
 */
public class CallbackBasedStringTableGenerator<T> extends AbstractStringTableGenerator {
    private final List<T> rows;
    private final List<String> headers;
    private final List<Callback<T, Object>> propertyCallbacks;
    /**
     * Optional final row; null means no totals row is appended. Its length is not checked against
     * the headers.
     */
    private List<Object> totalsRow = null;

    public CallbackBasedStringTableGenerator(List<T> rows, List<String> headers,
                                             List<Callback<T, Object>> propertyCallbacks) {
        this.rows = rows;
        this.headers = headers;
        this.propertyCallbacks = propertyCallbacks;
    }

    public void setTotalsRow(List<Object> totalsRow) {
        this.totalsRow = totalsRow;
    }

    @Override
    public List<List<Object>> generateTable(boolean stringValues) {


        if (propertyCallbacks.size() != headers.size())
            throw new IllegalArgumentException("Size of headers and propertyCallbacks must be equal.");

        List<List<Object>> data = new ArrayList<>();

        List<Object> headerStrings = new ArrayList<>();

        for (String header : headers)
            headerStrings.add(escape(header));

        data.add(headerStrings);

        for (T item : rows) {
            List<Object> rowValues = new ArrayList<>();
            // Cell values are the raw callback results, unescaped, one per header and in the same
            // order.
            for (Callback<T, ?> callback : propertyCallbacks)
                rowValues.add(callback.call(item));

            data.add(rowValues);
        }

        // The totals are copied into a new list, so later changes to the list passed to
        // setTotalsRow do not alter a table already returned.
        if (totalsRow != null) {
            List<Object> totalValues = new ArrayList<>();
            for (Object totalValue : totalsRow) {
                totalValues.add(totalValue);
            }
            data.add(totalValues);
        }
        return data;
    }
}

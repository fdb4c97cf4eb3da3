/*
 * Turns the rows of a TableView into a list of rows for export: a header row, then one row per
 * item. Each cell comes from the column's own cell value or from a callback registered to replace
 * it. Extra callback columns are added after the table's columns in every row.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.table.export.AbstractStringTableGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public class TableViewStringGenerator<T> extends AbstractStringTableGenerator {
    private final List<T> items;
    /**
     * Per-column callbacks that replace the column's own cell value in the export; registering the
     * same column twice keeps the last callback.
     */
    private final Map<TableColumn<T, ?>, Callback<T, ?>> overriddenColumns = new HashMap<>();
    /**
     * Extra columns, kept in the order they were added, that follow all the table columns in every
     * row.
     */
    private final List<AdditionalColumn<?>> additionalColumns = new ArrayList<>();
    private final TableView<T> tableView;

    public TableViewStringGenerator(TableView<T> tableView) {
        // Keeps a reference to the table's item list, so rows added later are exported too.
        this(tableView, tableView.getItems());
    }

    public TableViewStringGenerator(TableView<T> tableView, List<T> items) {
        this.tableView = tableView;
        this.items = items;
    }

    public void addColumnOverride(TableColumn<T, ?> column, Callback<T, Object> callback) {
        overriddenColumns.put(column, callback);
    }

    public void addAdditionalColumn(String header, Callback<T, ?> callback) {
        additionalColumns.add(new AdditionalColumn<>(header, callback));
    }

    /**
     * Example: two table columns, one extra column and three items give four rows of three cells
     * each. Header cells go through escape; data cells are stored as raw objects.
     */
    @Override
    public List<List<Object>> generateTable(boolean stringValues) {
        List<List<Object>> data = new ArrayList<>();
        ObservableList<TableColumn<T, ?>> columns = tableView.getColumns();
        List<Object> headerStrings = new ArrayList<>();
        for (TableColumn<T, ?> column : columns) {
            headerStrings.add(escape(column.getText()));
        }
        for (AdditionalColumn<?> additionalColumn : additionalColumns) {
            headerStrings.add(escape(additionalColumn.getHeader()));
        }

        data.add(headerStrings);

        // With null items, only the header row is returned.
        if (items != null) {
            for (T row : items) {
                List<Object> rowValues = new ArrayList<>();
                for (TableColumn<T, ?> column : columns) {
                    Object value;
                    if (overriddenColumns.containsKey(column)) {
                        value = overriddenColumns.get(column).call(row);
                    } else {
                        ObservableValue<?> observableValue = column.getCellObservableValue(row);
                        // A column that has no value for the row adds a null cell, so every row
                        // stays as wide as the header.
                        value = observableValue != null ? observableValue.getValue() : null;
                    }
                    rowValues.add(value);
                }
                for (AdditionalColumn<?> additionalColumn : additionalColumns) {
                    rowValues.add(additionalColumn.callback.call(row));
                }
                data.add(rowValues);
            }
        }

        return data;
    }

    /**
     * A non-static inner class, so it shares the outer row type T; U is the type the callback
     * returns.
     */
    class AdditionalColumn<U> {
        private final String header;
        private final Callback<T, U> callback;

        AdditionalColumn(String header, Callback<T, U> callback) {
            this.header = header;
            this.callback = callback;
        }

        public String getHeader() {
            return header;
        }

        public Callback<T, U> getCallback() {
            return callback;
        }
    }
}

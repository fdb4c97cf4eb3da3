/*
 * Static helpers that save and restore a table's column state as strings: sort order, column
 * order, visibility and widths. A column is named by its id, or by its header text when the id is
 * null. Sort specs are "TYPE(name)" entries joined by ':'. Order, visible and hidden specs are
 * names joined by ':'. Width specs are "name:width" entries joined by ','. Each getter's output
 * can be passed to the matching setter; names are resolved by id or text, searching nested columns
 * where the setter recurses.
 */
package au.com.bravitro.trademax.client.support.table;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

public class TableViewSortUtil {

    public static <T> String getSortSpec(TableView<T> tableView) {
        List<String> sortSpec = new ArrayList<String>();
        for (TableColumn<T, ?> column : tableView.getSortOrder()) {
            String sortID = column.getId();
            if (sortID == null) sortID = column.getText();

            TableColumn.SortType sortType = column.getSortType();
            // Example: ascending "price" then descending "qty" gives
            // "ASCENDING(price):DESCENDING(qty)".
            sortSpec.add(String.format("%s(%s)", sortType, sortID));
        }
        return Joiner.on(":").join(sortSpec);
    }

    public static <T> void setSortSpec(TableView<T> tableView, String sortSpec) {
        // A null or empty spec leaves the current sort untouched; otherwise the existing sort
        // order is cleared before rebuilding.
        if (Strings.isNullOrEmpty(sortSpec)) return;

        tableView.getSortOrder().clear();
        // The lookbehind splits only on a ':' directly after ')', so a name such as "a:b" inside
        // the parentheses stays in one entry.
        Iterable<String> columnSpec = Splitter.onPattern("(?<=\\)):").split(sortSpec);
        for (String spec : columnSpec) {
            int indexOfLeftBrace = spec.indexOf("(");
            // The text before '(' must be an exact SortType constant name, or valueOf throws
            // IllegalArgumentException. An entry with no '(' makes substring throw.
            TableColumn.SortType sortType = TableColumn.SortType.valueOf(spec.substring(0, indexOfLeftBrace));
            // The name runs from after '(' up to, but not including, the final character, the
            // closing ')'.
            String sortID = spec.substring(indexOfLeftBrace + 1, spec.length() - 1);
            // The lookup searches nested columns too; names with no match are skipped, so the sort
            // order may end up shorter than the spec.
            TableColumn<T, ?> tableColumn = findTableColumnById(tableView.getColumns(), sortID);
            if (tableColumn != null) {
                tableColumn.setSortType(sortType);
                tableView.getSortOrder().add(tableColumn);
            }
        }
    }

    /**
     * Constructs order spec of the top-level columns
     * @param tableView a root table
     * @return colon separated strings of column ids or texts
     */
    public static <T> String getOrderSpec(TableView<T> tableView) {
        return getOrderSpec(tableView.getColumns());
    }

    /**
     * Constructs order spec of the direct child columns
     * @param parentTableColumn a root table column
     * @return colon separated strings of column ids or texts
     */
    public static <T> String getOrderSpec(TableColumn<T, ?> parentTableColumn) {
        return getOrderSpec(parentTableColumn.getColumns());
    }

    public static <T> String getOrderSpec(List<TableColumn<T, ?>> tableColumns) {
        // A null list yields an empty string.
        List<String> orderSpec = new ArrayList<String>();
        if (tableColumns != null) {
            for (TableColumn<T, ?> column : tableColumns) {
                String id = column.getId();
                if (id == null) id = column.getText();
                orderSpec.add(id);
            }
        }
        return Joiner.on(":").join(orderSpec);
    }

    public static <T> void setOrderSpec(TableView<T> tableView, String orderSpec) {
        orderColumns(tableView.getColumns(), orderSpec);
    }

    public static <S, T> void setOrderSpec(TableColumn<S, T> parentColumn, String orderSpec) {
        orderColumns(parentColumn.getColumns(), orderSpec);
    }

    public static <T> void orderColumns(List<TableColumn<T, ?>> tableColumns, String orderSpec) {
        // Nothing is done for a null spec or one that already matches the current order, so the
        // list is left alone and fires no change.
        if (orderSpec == null || getOrderSpec(tableColumns).equals(orderSpec)) return;

        List<TableColumn<T, ?>> defaultColumnOrder = new ArrayList<TableColumn<T, ?>>(tableColumns);
        List<TableColumn<T, ?>> workingColumns = new ArrayList<TableColumn<T, ?>>(tableColumns);
        List<TableColumn<T, ?>> resultColumns = new ArrayList<TableColumn<T, ?>>();

        Iterable<String> items = Splitter.on(":").split(orderSpec);
        for (String id : items) {
            // A matched column is removed from the working list, so a repeated name in the spec
            // cannot place the same column twice.
            TableColumn<T, ?> tableColumn = workingColumns.stream().filter(c -> id.equals(c.getId()) || id.equals(c.getText())).findFirst().orElse(null);
            if (tableColumn != null) {
                workingColumns.remove(tableColumn);
                resultColumns.add(tableColumn);
            }
        }

        // -- add rest of the columns to result columns

        for (TableColumn<T, ?> col : workingColumns) {
            // Columns the spec does not name go next to an original neighbour. They go after the
            // predecessor if it is placed, else before the successor, else at the end. Example:
            // default A,B,C and spec "C:A" give C,A, then B follows A: C,A,B.
            int defaultIndex = defaultColumnOrder.indexOf(col);
            if (defaultIndex > 0) {
                TableColumn<T, ?> predecessor = defaultColumnOrder.get(defaultIndex - 1);
                int predIndex = resultColumns.indexOf(predecessor);
                if (predIndex > -1) {
                    resultColumns.add(predIndex + 1, col);
                    continue;
                }
            }

            // Leftovers are handled in default order, so a leftover's predecessor may itself be a
            // leftover placed just before.
            if (defaultIndex < defaultColumnOrder.size() - 1) {
                TableColumn<T, ?> successor = defaultColumnOrder.get(defaultIndex + 1);
                int succIndex = resultColumns.indexOf(successor);
                if (succIndex > -1) {
                    resultColumns.add(succIndex, col);
                    continue;
                }
            }

            resultColumns.add(col);
        }

        // The live list's contents are replaced; for a table's columns this reorders the headers.
        tableColumns.clear();
        tableColumns.addAll(resultColumns);

    }

    public static <T> String getVisibleSpec(TableView<T> tableView) {
        List<String> visSpec = new ArrayList<String>();
        appendVisibleSpec(tableView.getColumns(), visSpec);
        return Joiner.on(":").join(visSpec);
    }

    private static <T> void appendVisibleSpec(List<TableColumn<T, ?>> columns, List<String> visSpec) {
        for (TableColumn<T, ?> column : columns) {
            ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
            // A column with children is a group: only its leaves are listed, and the group's own
            // visible flag is not read.
            if (childColumns.isEmpty()) {
                if (column.isVisible()) {
                    String id = column.getId();
                    if (id == null) id = column.getText();
                    visSpec.add(id);
                }
            } else {
                appendVisibleSpec(childColumns, visSpec);
            }
        }
    }

    public static <T> String getHiddenSpec(TableView<T> tableView) {
        List<String> hidSpec = new ArrayList<String>();
        appendHiddenSpec(tableView.getColumns(), hidSpec);
        return Joiner.on(":").join(hidSpec);
    }

    private static <T> void appendHiddenSpec(List<TableColumn<T, ?>> columns, List<String> hidSpec) {
        for (TableColumn<T, ?> column : columns) {
            ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                if (!column.isVisible()) {
                    String id = column.getId();
                    if (id == null) id = column.getText();
                    hidSpec.add(id);
                }
            } else {
                appendHiddenSpec(childColumns, hidSpec);
            }
        }
    }

    public static <T> void setVisibleSpec(TableView<T> tableView, String visibleSpec) {
        if (visibleSpec == null) return;

        List<TableColumn<T, ?>> columns = tableView.getColumns();
        Set<String> visibleIds = new HashSet<String>();
        for (String item : Splitter.on(":").split(visibleSpec)) {
            visibleIds.add(item);
        }
        setColumnsVisible(columns, visibleIds);
    }

    private static <T> void setColumnsVisible(List<TableColumn<T, ?>> columns, Set<String> visibleIds) {
        for (TableColumn<T, ?> column : columns) {
            ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                // A leaf is shown only if its id or text is in the spec; every other leaf is
                // hidden.
                column.setVisible(visibleIds.contains(column.getId()) || visibleIds.contains(column.getText()));
            } else {
                setColumnsVisible(childColumns, visibleIds);
            }
        }
    }

    public static <T> void setHiddenSpec(TableView<T> tableView, String hiddenSpec) {
        if (hiddenSpec == null) return;
        List<TableColumn<T, ?>> columns = tableView.getColumns();
        Set<String> hiddenIds = new HashSet<String>();
        for (String item : Splitter.on(":").split(hiddenSpec)) {
            hiddenIds.add(item);
        }
        setColumnsHidden(columns, hiddenIds);
    }

    private static <T> void setColumnsHidden(List<TableColumn<T, ?>> columns, Set<String> hiddenIds) {
        for (TableColumn<T, ?> column : columns) {
            ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                // A leaf is hidden only if its id or text is in the spec; every other leaf is
                // shown.
                column.setVisible(!hiddenIds.contains(column.getId()) && !hiddenIds.contains(column.getText()));
            } else {
                setColumnsHidden(childColumns, hiddenIds);
            }
        }
    }

    public static <T> void setWidthSpec(TableView<T> tableView, String widthSpec) {
        if (widthSpec != null) {
            // Entries are split on ','; each is then split on ':' inside setColumnsWidth.
            setColumnsWidth(tableView.getColumns(), Arrays.asList(widthSpec.split(",")));
        }
    }

    private static <T> void setColumnsWidth(List<TableColumn<T, ?>> columns, List<String> widthIds) {
        for (String widthId : widthIds) {
            String[] widthIdPair = widthId.split(":");
            // Entries that do not split into exactly two parts, such as names containing ':', are
            // skipped.
            if (widthIdPair.length != 2) continue;
            TableColumn<T, ?> column = findTableColumnById(columns, widthIdPair[0]);
            // parseDouble throws NumberFormatException on a non-numeric width, even when no column
            // matches the name.
            double columnWidth = Double.parseDouble(widthIdPair[1]);
            if (column != null) {
                ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
                if (childColumns.isEmpty()) {
                    // Only pref width is set; the table's resize policy decides the final width.
                    column.setPrefWidth(columnWidth);
                } else {
                    // When the name matches a group, the full entry list is applied again to its
                    // children.
                    setColumnsWidth(childColumns, widthIds);
                }
            }

        }
    }

    public static <T> String getWidthSpec(TableView<T> tableView) {
        List<String> widthSpec = new ArrayList<String>();
        appendWidthSpec(tableView.getColumns(), widthSpec);
        return Joiner.on(",").join(widthSpec);
    }

    private static <T> void appendWidthSpec(List<TableColumn<T, ?>> columns, List<String> widthSpec) {
        for (TableColumn<T, ?> column : columns) {
            ObservableList<TableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                String id = column.getId();
                if (id == null) id = column.getText();
                // The current width is written as a double, e.g. "price:120.5".
                widthSpec.add(id + ":" + column.getWidth());
            } else {
                appendWidthSpec(childColumns, widthSpec);
            }
        }
    }

    /**
     * Depth-first search: each column's id, then its text, then its children; the first match
     * wins.
     */
    private static <T> TableColumn<T, ?> findTableColumnById(List<TableColumn<T, ?>> columns, String id) {
        for (TableColumn<T, ?> column : columns) {
            if (id.equals(column.getId())) {
                return column;
            }
            if (id.equals(column.getText())) {
                return column;
            }

            TableColumn<T, ?> found = findTableColumnById(column.getColumns(), id);
            if (found != null) return found;
        }
        return null;
    }
}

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
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.TreeTableView;

/**
 * Converts between a {@link TreeTableView} sort order and a {@link String}
 * specifier of the form {@code Sort of column id 1}:{@code Id of column 2}...
 */
public class TreeTableViewSortUtil {

    /**
     * Returns a string specifier for the sort order of columns on a tree table
     * view.
     * <p>
     * The text returned is of the form
     * {@code Sort of column id 1}:{@code Id of column 2}... using
     * {@link TreeTableColumn#getText()} of each
     * TableColumn within the TableView.
     * 
     * @param tableView
     *            requested order of columns
     * @return tableView the column names, in order.
     */
    static public <T> String getSortSpec(TreeTableView<T> tableView) {
        // Each entry is the SortType name followed by the id, or the text, in parentheses. Entries
        // are in sort priority and joined by ':'. For example, name ascending then price
        // descending gives "ASCENDING(name):DESCENDING(price)", and an empty sort order gives an
        // empty string.
        List<String> sortSpec = new ArrayList<String>();

        for (TreeTableColumn<T, ?> column : tableView.getSortOrder()) {
            // use id if present, otherwise text
            String sortID = column.getId();
            // Falls back to the header text. A column with neither an id nor text yields the
            // literal null inside the parentheses.
            if (sortID == null) {
                sortID = column.getText();
            }

            TreeTableColumn.SortType sortType = column.getSortType();
            sortSpec.add(String.format("%s(%s)", sortType, sortID));
        }

        return Joiner.on(":").join(sortSpec);
    }

    /**
     * Sets the sort order of the columns on a tree table view.
     * <p>
     * The string passed in is of the form
     * {@code Sort of column id 1}:{@code Id of column 2}... using
     * {@link TreeTableColumn#getText()} of each TableColumn within the
     * TableView.
     * <p>
     * If an id in the order specifier is not found in a given table
     * {@link TreeTableView#getColumns()} then it is ignored.
     * <p>
     * Any columns present in the order specifier shall be set via
     * {@link TreeTableColumn#setSortType(TreeTableColumn.SortType)} and added to
     * the {@link TreeTableView#getSortOrder()}.
     * 
     * @param tableView
     *            the tree table view onto which to re-apply the sort order
     * @param sortSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <T> void setSortSpec(TreeTableView<T> tableView, final String sortSpec) {
        // A null or empty spec returns before the clear, so the current sort order stays as it is.
        if (Strings.isNullOrEmpty(sortSpec)) {
            return;
        }

        // Clear existing order
        tableView.getSortOrder().clear();

        // apply each column's sort type
        Iterable<String> columnSpec = Splitter.onPattern("(?<=\\)):").split(sortSpec);
        // The split only breaks on a ':' directly after ')', so ids containing ':' survive. For
        // example, "ASCENDING(a:b):DESCENDING(c)" gives "ASCENDING(a:b)" and "DESCENDING(c)". An
        // id containing "):" is split at that point.
        for (String spec : columnSpec) {

            // The text before the first '(' must be a SortType name. A missing '(' throws
            // StringIndexOutOfBoundsException and an unknown name throws IllegalArgumentException.
            // The sort order has already been cleared by then, so entries applied before the bad
            // one remain. The id is everything between that '(' and the last character, which is
            // taken to be ')'.
            int indexOfLeftBrace = spec.indexOf("(");
            TreeTableColumn.SortType sortType = TreeTableColumn.SortType.valueOf(spec.substring(0, indexOfLeftBrace));
            final String sortID = spec.substring(indexOfLeftBrace + 1, spec.length() - 1);

            // The search includes nested columns, so a nested leaf can enter the sort order.
            // Unknown ids are skipped.
            TreeTableColumn<T, ?> tableColumn = findTableColumnById(tableView.getColumns(), sortID);
            if (tableColumn != null) {
                tableColumn.setSortType(sortType);
                // Columns are appended in spec order, so the order of the spec becomes the sort
                // priority.
                tableView.getSortOrder().add(tableColumn);
            }
        }
    }

    /**
     * Returns a string order specifier for a tree table view.
     * <p>
     * The text returned is of the form
     * {@code column 1 identifier}:{@code column 2}... using
     * {@link TreeTableColumn#getText()} of each TableColumn within the
     * TableView.
     * 
     * @param tableView
     *            requested order of columns
     * @return tableView the column names, in order.
     */
    static public <T> String getOrderSpec(TreeTableView<T> tableView) {
        return getOrderSpec(tableView.getColumns());
    }

    /**
     * Returns a string order specifier for columns nested within
     * {@code parentTableColumn}.
     * <p>
     * The text returned is of the form
     * {@code column 1 identifier}:{@code column 2}... using
     * {@link TreeTableColumn#getText()} of each TableColumn within the
     * TableView.
     * 
     * @param parentTableColumn
     *            the table column nested within a TableView
     * @return parentTableColumn the nested column names, in order.
     */
    static public <T> String getOrderSpec(TreeTableColumn<T, ?> parentTableColumn) {
        return getOrderSpec(parentTableColumn.getColumns());
    }

    /**
     * Returns a string order specifier for a list of TableColumns.
     * <p>
     * The text returned is, using {@link TreeTableColumn#getText()}, of the form
     * {@code column 1 identifier}:{@code column 2}...
     * 
     * @param tableColumns
     *            the columns for which to provide a string specifier
     * @param <T>
     *            the type of the value contained within the TableView's items
     *            list.
     * @return a colon separated string of headers, in the order of the
     *         TableColumn objects
     */
    static public <T> String getOrderSpec(List<TreeTableColumn<T, ?>> tableColumns) {
        List<String> orderSpec = new ArrayList<String>();

        // A null list gives an empty string.
        if (tableColumns != null) {
            for (TreeTableColumn<T, ?> column : tableColumns) {
                // use id if present, otherwise text
                String id = column.getId();
                // Ids are not escaped, so one containing ':' is read back by orderColumns as two
                // separate ids.
                if (id == null) {
                    id = column.getText();
                }
                orderSpec.add(id);
            }
        }

        return Joiner.on(":").join(orderSpec);
    }

    /**
     * Applies a colon separated string of column headers to a tree table view
     * as its column order, specified as a list of column ids.
     * <p>
     * The string passed in is of the form
     * {@code column 1 identifier}:{@code column 2}... where the identifier is
     * used (in this order), {@link TreeTableColumn#getId()} corresponding to
     * the value of {@link TreeTableColumn#getText()}.
     * <p>
     * If an id in the order specifier is not found in a given table
     * {@link TreeTableView#getColumns()} then it is ignored.
     * 
     * @param tableView
     *            the table view in which to re-arrange the columns
     * @param orderSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <T> void setOrderSpec(TreeTableView<T> tableView, final String orderSpec) {
        List<TreeTableColumn<T, ?>> tableColumns = tableView.getColumns();
        orderColumns(tableColumns, orderSpec);
    }

    /**
     * Sets the columns of {@code parentTableColumn} to the given
     * {@code orderSpec}.
     * <p>
     * See {@link #setOrderSpec(TreeTableView, String)}.
     * 
     * @param <S>
     *            the type of the items in the TableView containing the
     *            parentColumn
     * @param parentColumn
     *            the column in which the child columns will be re-arranged.
     * @param orderSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <S, T> void setOrderSpec(TreeTableColumn<S, T> parentColumn, final String orderSpec) {
        List<TreeTableColumn<S, ?>> tableColumns = parentColumn.getColumns();
        orderColumns(tableColumns, orderSpec);
    }

    /**
     * Orders the given columns into the order defined by {@code orderSpec}.
     * 
     * @param tableColumns
     *            the columns to re-order
     * @param orderSpec
     *            the column, specified in string form as a list of column ids.
     * @param <T>
     *            the type of the value contained within the TableView's items
     *            list.
     */
    public static <T> void orderColumns(List<TreeTableColumn<T, ?>> tableColumns, final String orderSpec) {
        // Only null is a no-op; any other spec rebuilds the list.
        if (orderSpec == null) {
            return;
        }

        // Original order
        List<TreeTableColumn<T, ?>> defaultColumnOrder = new ArrayList<TreeTableColumn<T, ?>>(tableColumns);
        // used for removing from later on
        List<TreeTableColumn<T, ?>> workingColumns = new ArrayList<TreeTableColumn<T, ?>>(tableColumns);

        // Existing order
        tableColumns.clear();

        // 1. Add columns in order specified.
        Iterable<String> items = Splitter.on(":").split(orderSpec);
        for (String id : items) {
            // Matches the id or the text among columns not yet placed, and the first match wins.
            // Removing the match means a repeated id places its column only once. Only this level
            // is searched, not nested columns.
            TreeTableColumn<T, ?> tableColumn = workingColumns.stream().filter(c -> id.equals(c.getId()) || id.equals(c.getText())).findFirst().orElse(null);
            if (tableColumn != null) {
                workingColumns.remove(tableColumn);
                tableColumns.add(tableColumn);
            }
        }

        // 2. Work out where to place the remaining columns that are not in the
        // order.
        for (TreeTableColumn<T, ?> col : workingColumns) {
            // Columns missing from the spec go next to an original neighbour. A column goes after
            // its original predecessor if that is placed, otherwise before its original successor
            // if that is placed, otherwise at the end. Columns are handled in original order, so a
            // neighbour placed earlier in this loop counts. Example: with original A,B,C,D and
            // spec "C:A", step 1 gives [C,A]. B then follows A, giving [C,A,B], and D follows C,
            // giving [C,D,A,B].
            int defaultIndex = defaultColumnOrder.indexOf(col);
            // indexOf never returns -1 here, because every remaining column came from the original
            // copy. Index 0 has no predecessor, so it goes straight to the successor check.
            if (defaultIndex > 0) {
                TreeTableColumn<T, ?> predecessor = defaultColumnOrder.get(defaultIndex - 1);

                int predIndex = tableColumns.indexOf(predecessor);

                if (predIndex > -1) {
                    // Found predecessor, we are one after it...
                    tableColumns.add(predIndex + 1, col);
                } else if (defaultIndex < defaultColumnOrder.size() - 1) {
                    TreeTableColumn<T, ?> successor = defaultColumnOrder.get(defaultIndex + 1);
                    int succIndex = tableColumns.indexOf(successor);
                    if (succIndex > -1) {
                        tableColumns.add(succIndex, col);
                    } else {
                        tableColumns.add(col);
                    }
                } else {
                    // The predecessor is not placed and the column was originally last, so there
                    // is no successor to try.
                    tableColumns.add(col);
                }
            } else if (defaultIndex < defaultColumnOrder.size() - 1) {
                TreeTableColumn<T, ?> successor = defaultColumnOrder.get(defaultIndex + 1);
                int succIndex = tableColumns.indexOf(successor);
                if (succIndex > -1) {
                    tableColumns.add(succIndex, col);
                } else {
                    tableColumns.add(col);
                }
            } else {
                // Reached only when the list held a single column.
                tableColumns.add(col);

            }
        }
    }

    /**
     * Returns a colon separated string of visible column names.
     * <p>
     * The names returned, in order, are {@link TreeTableColumn#getId()}
     * corresponding to the value of {@link TreeTableColumn#getText()}.
     * 
     * @param tableView
     *            the table upon which to find the visible columns.
     * @return a colon separated string of visible headers, in the order of the
     *         TableColumn objects.
     */
    static public <T> String getVisibleSpec(TreeTableView<T> tableView) {
        List<String> visSpec = new ArrayList<String>();
        // Only leaf columns are listed. A parent's own visibility is not checked, so a visible
        // leaf under a hidden parent is still listed.
        appendVisibleSpec(tableView.getColumns(), visSpec);

        return Joiner.on(":").join(visSpec);
    }

    /**
     * Recursive call to collate visible leaf columns.
     * <p>
     * {@link #setVisibleSpec(TreeTableView, String)} sets the visibility of all
     * nested objects. Nominally you cannot make a non-leaf column visible.
     * However, in cases where the sub-column identifiers are the same as the
     * top-level columns, recursive access is required for completeness of the
     * model.
     */
    private static <T> void appendVisibleSpec(List<TreeTableColumn<T, ?>> columns, List<String> visSpec) {

        for (TreeTableColumn<T, ?> column : columns) {
            ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
            // A column with no children counts as a leaf; parents are only descended into.
            if (childColumns.isEmpty()) {
                if (column.isVisible()) {
                    String id = column.getId();

                    if (id == null) {
                        id = column.getText();
                    }
                    visSpec.add(id);
                }
            } else {
                appendVisibleSpec(childColumns, visSpec);
            }
        }
    }

    /**
     * Returns a colon separated string of hidden column headers.
     * <p>
     * The names returned, in order, are {@link TreeTableColumn#getId()}
     * corresponding to the value of {@link TreeTableColumn#getText()}.
     * 
     * @param tableView
     *            the table upon which to find the visible columns.
     * @return a colon separated string of hidden headers, in the order of the
     *         TableColumn objects.
     */
    static public <T> String getHiddenSpec(TreeTableView<T> tableView) {
        List<String> hidSpec = new ArrayList<String>();

        // This uses the same leaf-only walk, so a hidden parent does not cause its visible leaves
        // to be listed.
        appendHiddenSpec(tableView.getColumns(), hidSpec);

        return Joiner.on(":").join(hidSpec);
    }

    /**
     * Recursive call to collate hidden columns.
     * <p>
     * {@link #setHiddenSpec(TreeTableView, String)} sets the visibility of all
     * nested columns. Nominally you cannot make a non-leaf column hidden.
     * However, in cases where the sub-column's ids are the same as the top-level
     * columns, recursive access is required for completeness of the model.
     */
    private static <T> void appendHiddenSpec(List<TreeTableColumn<T, ?>> columns, List<String> hidSpec) {

        for (TreeTableColumn<T, ?> column : columns) {
            ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                if (!column.isVisible()) {
                    String id = column.getId();

                    if (id == null) {
                        id = column.getText();
                    }
                    hidSpec.add(id);
                }

            } else {
                appendHiddenSpec(childColumns, hidSpec);
            }
        }
    }

    /**
     * Sets the columns of a tree table view that shall be visible.
     * <p>
     * The string passed in is of the form
     * {@code column 1 identifier}:{@code column 2}... where the identifier is
     * used (in this order), {@link TreeTableColumn#getId()} corresponding to
     * the value of {@link TreeTableColumn#getText()}.
     * <p>
     * If an id in the order specifier is not found in a given table
     * {@link TreeTableView#getColumns()} or its nested columns then it is
     * ignored.
     * <p>
     * Any columns present in {@link TreeTableView#getColumns()} that are not
     * present in the order specifier shall be compared (by identifier) against
     * the {@link TreeTableColumn#setVisible(boolean)} of the order specifier and if
     * not matched shall be set as invisible.
     * <p>
     * In cases where the sub-column identifiers are the same as the top-level
     * columns, recursive access is required for completeness of the model. To
     * optimise this method, if {@code visibleSpec} is {@code null} this method
     * makes no changes to the underlying {@link TreeTableView}.
     * 
     * @param tableView
     *            the table view in which to make the columns visible
     * @param visibleSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <T> void setVisibleSpec(TreeTableView<T> tableView, final String visibleSpec) {
        // Only null leaves the table alone. Any other spec, even an empty one, sets the visibility
        // of every leaf.
        if (visibleSpec == null) {
            return;
        }

        List<TreeTableColumn<T, ?>> columns = tableView.getColumns();

        // Build of visible columns
        Set<String> visibleIds = new HashSet<String>();
        // The spec is split on every ':' with no escaping, and duplicate ids collapse in the set.
        for (String item : Splitter.on(":").split(visibleSpec)) {
            visibleIds.add(item);
        }

        setColumnsVisible(columns, visibleIds);
    }

    /**
     * Sets columns or nested columns as per either visible ids.
     * <p>
     * {@link #setVisibleSpec(TreeTableView, String)} or
     * {@link #setHiddenSpec(TreeTableView, String)} set the visibility of all
     * nested columns. Nominally you cannot make a non-leaf column hidden or
     * visible. However, in cases where the sub-column identifiers are the same
     * as the top-level columns, recursive access is required for completeness
     * of the model.
     * 
     * @param columns
     *            the top-level columns to be checked
     * @param visibleIds
     *            the column identifiers that shall be set to be visible
     */
    private static <T> void setColumnsVisible(List<TreeTableColumn<T, ?>> columns, Set<String> visibleIds) {

        for (TreeTableColumn<T, ?> column : columns) {
            ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                // A leaf is shown if its id or its text is listed, and hidden otherwise. The flags
                // of parent columns are never changed.
                column.setVisible(visibleIds.contains(column.getId()) || visibleIds.contains(column.getText()));
            } else {
                setColumnsVisible(childColumns, visibleIds);
            }
        }
    }

    /**
     * Sets the columns of a tree table view that shall be hidden.
     * <p>
     * The string passed in is of the form
     * {@code column 1 identifier}:{@code column 2}... where the identifier is
     * used (in this order), {@link TreeTableColumn#getId()} corresponding to
     * the value of {@link TreeTableColumn#getText()}.
     * <p>
     * If an id in the order specifier is not found in a given table
     * {@link TreeTableView#getColumns()} or its nested columns then it is
     * ignored.
     * <p>
     * In cases where the sub-column identifiers are the same as the top-level
     * columns, recursive access is required for completeness of the model. To
     * optimise this method, if {@code hiddenSpec} is {@code null} this method
     * makes no changes to the underlying {@link TreeTableView}.
     * <p>
     * Any columns present in {@link TreeTableView#getColumns()} that are not
     * present in the order specifier shall be compared (by identifier) against
     * the {@link TreeTableColumn#setVisible(boolean)} of the order specifier and if
     * not matched shall be set as hidden.
     * 
     * @param tableView
     *            the table view in which to make the columns visible
     * @param hiddenSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <T> void setHiddenSpec(TreeTableView<T> tableView, final String hiddenSpec) {
        if (hiddenSpec == null) {
            return;
        }

        List<TreeTableColumn<T, ?>> columns = tableView.getColumns();

        // Build of hidden columns
        Set<String> hiddenIds = new HashSet<String>();
        for (String item : Splitter.on(":").split(hiddenSpec)) {
            hiddenIds.add(item);
        }
        setColumnsHidden(columns, hiddenIds);
    }

    /**
     * Hides columns or nested columns as per hiddenIds.
     * <p>
     * {@link #setVisibleSpec(TreeTableView, String)} or
     * {@link #setHiddenSpec(TreeTableView, String)} set the visibility of all
     * nested columns. Nominally you cannot make a non-leaf column hidden or
     * visible. However, in cases where the sub-column identifiers are the same
     * the top-level columns, recursive access is required for completeness of
     * the model.
     * 
     * @param columns
     *            the top-level columns to be checked
     * @param hiddenIds
     *            the column identifiers that shall be set to be hidden
     */
    private static <T> void setColumnsHidden(List<TreeTableColumn<T, ?>> columns, Set<String> hiddenIds) {

        for (TreeTableColumn<T, ?> column : columns) {
            ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {
                // This is the inverse rule: listed leaves are hidden and every unlisted leaf is
                // made visible, so a hidden spec can also show columns.
                column.setVisible(!hiddenIds.contains(column.getId()) && !hiddenIds.contains(column.getText()));
            } else {
                setColumnsHidden(childColumns, hiddenIds);
            }
        }
    }

    /**
     * Sets the width for the columns of tree table view.
     * <p>
     * The string passed in is of the form
     * {@code Id of column 1}:{@code Width of column 1}... where the width is
     * pixels coordinates. The identifier is used (in this order),
     * {@link TreeTableColumn#getId()} corresponding to the value of
     * {@link TreeTableColumn#getText()}.
     * <p>
     * If an id in the order specifier is not found in a given table
     * {@link TreeTableView#getColumns()} or its nested columns then it is
     * ignored.
     * <p>
     * To optimise this method, if {@code widthSpec} is {@code null} this method
     * makes no changes to the underlying {@link TreeTableView}.
     * 
     * @param tableView
     *            the table view in which to make the columns visible
     * @param widthSpec
     *            the column, specified in string form as a list of column ids.
     */
    public static <T> void setWidthSpec(TreeTableView<T> tableView, final String widthSpec) {
        // Entries are separated by ',' and each is the id, ':', then the width, for example
        // "name:120.0,price:80.5". This differs from the ':'-separated lists of the other specs.
        if (widthSpec == null) {
            return;
        }
        List<TreeTableColumn<T, ?>> columns = tableView.getColumns();
        List<String> widthIds = Arrays.asList(widthSpec.split(","));
        setColumnsWidth(columns, widthIds);
    }

    /**
     * Sets columns of tree table and it's nested columns width's as per
     * widthIds.
     * 
     * @param columns
     *            the top-level columns to be checked
     * @param widthIds
     *            the column identifier and width pairs to apply
     */
    private static <T> void setColumnsWidth(List<TreeTableColumn<T, ?>> columns, List<String> widthIds) {

        for (String widthId : widthIds) {
            // Entries that do not split into exactly two parts are skipped, so an id containing
            // ':' or an entry without a width is never applied.
            String[] widthIdPair = widthId.split(":");
            if (widthIdPair.length != 2) {
                continue;
            }

            // Searches nested columns depth first and takes the first column whose id or text
            // matches.
            TreeTableColumn<T, ?> column = findTableColumnById(columns, widthIdPair[0]);
            // The width is parsed before the null check, so a non-numeric width throws
            // NumberFormatException even when the id is unknown.
            double columnWidth = Double.parseDouble(widthIdPair[1]);

            if (column != null) {
                ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
                // A matched parent gets no width itself. Instead the whole entry list is applied
                // to its children, so an entry naming one of those children is applied again
                // there.
                if (childColumns.isEmpty()) {
                    column.setPrefWidth(columnWidth);
                } else {
                    setColumnsWidth(childColumns, widthIds);
                }
            }
        }
    }

    /**
     * Returns the widths of each leaf column.
     * <p>
     * The string returned is of the form
     * {@code Id of column 1}:{@code Width of column 1}... where the width is
     * pixels coordinates. The identifier is used (in this order),
     * {@link TreeTableColumn#getId()} corresponding to the value of
     * {@link TreeTableColumn#getText()}.
     * 
     * @param tableView
     *            requested width's of columns
     * @return tableView width of the columns.
     */
    static public <T> String getWidthSpec(TreeTableView<T> tableView) {
        List<String> widthSpec = new ArrayList<String>();
        appendWidthSpec(tableView.getColumns(), widthSpec);
        // Joined with ',' to match the format setWidthSpec reads.
        return Joiner.on(",").join(widthSpec);
    }

    /**
     * Recursive call to append id's and width's of each leaf column.
     * 
     * {@link #setWidthSpec(TreeTableView, String)} sets the width of all nested
     * objects. In cases where the sub-column identifiers are the same as the
     * top-level columns, recursive access is required for completeness of the
     * model.
     */
    private static <T> void appendWidthSpec(List<TreeTableColumn<T, ?>> columns, List<String> widthSpec) {

        for (TreeTableColumn<T, ?> column : columns) {
            ObservableList<TreeTableColumn<T, ?>> childColumns = column.getColumns();
            if (childColumns.isEmpty()) {

                String id = column.getId();
                if (id == null) {
                    id = column.getText();
                }
                // Records the current rendered width, which setWidthSpec restores as the preferred
                // width. The double prints in the form "120.0".
                widthSpec.add(id + ":" + column.getWidth());
            } else {
                appendWidthSpec(childColumns, widthSpec);
            }
        }
    }

    /**
     * Finds the tree table column, of optional nested tree table columns that
     * matches the given text {@code id}.
     * <p>
     * The text matched is against {@link TreeTableColumn#getId()}, or
     * {@link TreeTableColumn#getText()} if the former does not match.
     * 
     * @param columns
     *            list of columns to search.
     * @param id
     *            identifier for the column required.
     * @param <T>
     *            the type of the value contained within the rows of data.
     * @return {@link TreeTableColumn} matching the requested name; may be
     *         {@code null}.
     */
    private static <T> TreeTableColumn<T, ?> findTableColumnById(List<TreeTableColumn<T, ?>> columns, String id) {
        for (TreeTableColumn<T, ?> column : columns) {
            // At each column the id is tried before the text, and the column's children are
            // searched before the next sibling, so a nested match can win over a later sibling.
            // The id must not be null.
            if (id.equals(column.getId())) {
                return column;
            }
            if (id.equals(column.getText())) {
                return column;
            }

            TreeTableColumn<T, ?> found = findTableColumnById(column.getColumns(), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

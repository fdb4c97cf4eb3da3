package au.com.bravitro.trademax.client.support.table;

import com.sun.javafx.collections.SortableList;
import com.sun.javafx.scene.control.behavior.TableCellBehavior;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.collections.ObservableList;
import javafx.geometry.Orientation;
import javafx.scene.Node;
import javafx.scene.control.ScrollBar;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;

/**
 * Utility methods for working with TableViews.
 */
public final class TableViewUtil {

    private static final Logger logger = Logger.getLogger(TableViewUtil.class.getName());

    public static final String COLUMN_COMPARATOR_PROPERTY = "ColumnComparator"; // $HIDE$
    public static final String LAST_COMPARATOR_PROPERTY = "LastComparator"; // $HIDE$
    public static final String FIRST_COMPARATOR_PROPERTY = "FirstComparator"; // $HIDE$
    public static final String UNDEFINED_ORDER_COMPARATOR_PROPERTY = "UndefinedComparator"; // $HIDE$

    private TableViewUtil() {
    }

    /**
     * Intended to scroll the table so the first entry is visible; currently
     * does nothing.
     */
    public static void scrollToTop(final TableView<?> tableView) {
    }

    /**
     * Destroys a TableView and all it's listeners.
     *
     * @param tableView
     *            the table to destroy
     */
    @SuppressWarnings("deprecation")
    public static void destroy(TableView<?> tableView) {
        // A null table is ignored.
        if (tableView != null) {
            // Releases the focused cell and the selection anchor kept for this table, so neither
            // still points at a row once it is destroyed.
            tableView.getFocusModel().focus(null);
            TableCellBehavior.setAnchor(tableView, null, false);
            // Unbind first: JavaFX throws when a bound property is set, so setValue(null) would
            // fail while a binding is in place.
            tableView.contextMenuProperty().unbind();
            tableView.contextMenuProperty().setValue(null);

            // Only MyTableView instances have header listeners removed; any other TableView is
            // finished once its context menu is cleared.
            if (tableView instanceof MyTableView) {
                ((MyTableView) tableView).removeColumnHeaderListeners();
            }
        }
    }

    /**
     * Destroys all child TableViews including their State.
     *
     * @param parent
     *            the parent node
     */
    public static void destroyChildTables(Node parent) {
        if (parent != null) {
            // lookupAll also tests parent itself, so a parent that is a table is destroyed too.
            // The instanceof check skips nodes that carry the style class without being a
            // TableView.
            Set<Node> nodes = parent.lookupAll(".table-view");

            for (Node node : nodes) {
                if (node instanceof TableView) {
                    TableView<?> tableView = (TableView<?>) node;
                    destroy(tableView);
                    logger.log(Level.FINE, "Destroying table " + tableView + " for parent " + parent);
                }
            }
        }
    }

    /**
     * This is a simple convenience utility that calls the sort method of the
     * underlying Observable List.
     *
     * @param tableView
     *            The TableView to be sorted.
     */
    public static void sort(TableView<?> tableView) {
        ObservableList<?> items = tableView.getItems();
        // Items that are not a SortableList are left unsorted, with no error.
        if (items instanceof SortableList) {
            SortableList<?> sortableItems = (SortableList<?>) items;
            ObservableList<? extends TableColumn<?, ?>> sortOrder = tableView.getSortOrder();

            // Build a comparator chain
            List<Comparator<?>> comparatorChain = new ArrayList<>();

            // Check for a global first Comparator
            Object f = tableView.getProperties().get(FIRST_COMPARATOR_PROPERTY);
            // The chain order sets priority: the first comparator, then either the sort columns or
            // the undefined-order comparator, then the last comparator. Each later comparator only
            // breaks ties left by the earlier ones.
            if (f instanceof Comparator<?>) {
                comparatorChain.add((Comparator<?>) f);
            }

            if (!sortOrder.isEmpty()) {
                for (TableColumn<?, ?> tableColumn : sortOrder) {
                    Object o = tableColumn.getProperties().get(COLUMN_COMPARATOR_PROPERTY);
                    // A sort column without a comparator property is skipped, so it has no effect
                    // on the order even though it is in the sort order.
                    if (o instanceof Comparator<?>) {
                        @SuppressWarnings("unchecked")
                        final Comparator<Object> c = (Comparator<Object>) o;
                        final TableColumn.SortType sortType = tableColumn.getSortType();
                        if (sortType == TableColumn.SortType.DESCENDING) {
                            // Only this column's contribution is reversed; the first and last
                            // comparators keep their direction.
                            comparatorChain.add(Collections.reverseOrder(c));
                        } else {
                            comparatorChain.add(c);
                        }
                    }
                }
            } else {
                // Add return to undefined order
                Object u = tableView.getProperties().get(UNDEFINED_ORDER_COMPARATOR_PROPERTY);
                // The undefined-order comparator applies only when no column is sorted.
                if (u instanceof Comparator<?>) {
                    comparatorChain.add((Comparator<?>) u);
                }
            }

            // Check for a global last added Comparator
            Object o = tableView.getProperties().get(LAST_COMPARATOR_PROPERTY);
            if (o instanceof Comparator<?>) {
                comparatorChain.add((Comparator<?>) o);
            }

            // Sort with the ChainComparator
            sortableItems.sort(new ChainComparator(comparatorChain));
        }
    }

    /**
     * resort using the first sort column, clearing and re-adding it and
     * maintaining any current selection
     *
     * @param tableView
     *            the table to be sorted
     * @param <T>
     *            the type of the items being sorted
     */
    public static <T> void reSort(TableView<T> tableView) {
        // Only the first sort column survives and any secondary sort columns are dropped. Clearing
        // and re-adding changes the sort order, which makes the table sort again.
        ObservableList<TableColumn<T, ?>> sortOrder = tableView.getSortOrder();
        if (sortOrder.size() > 0) {
            TableView.TableViewSelectionModel<T> selectionModel = tableView.getSelectionModel();
            T selectedItem = selectionModel.getSelectedItem();
            TableColumn<T, ?> singleSortColumn = sortOrder.get(0);
            sortOrder.clear();
            if (singleSortColumn != null) {
                sortOrder.add(singleSortColumn);
                // Turns sorting back on for the column in case it was switched off, for example by
                // disableSorting.
                singleSortColumn.setSortable(true);
            }
            // Only one selected item is restored, so a multiple selection collapses to it. It is
            // re-selected by item rather than by row index, so the selection follows the row to
            // its new position.
            if (selectedItem != null) {
                selectionModel.clearSelection();
                selectionModel.select(selectedItem);
            }
        }
    }

    /**
     * Returns a comparator that chains a list of comparators together
     *
     * @param <T>
     *            the item type that is being compared.
     */
    private static class ChainComparator<T> implements Comparator<T> {

        /**
         * Holds the caller's list, not a copy, so later changes to that list change the
         * comparison.
         */
        private final List<Comparator<? super T>> chain;

        private ChainComparator(List<Comparator<? super T>> chain) {
            this.chain = chain;
        }

        @Override
        public int compare(T o1, T o2) {
            if (o1 == o2) {
                // Shortcut for efficiency
                return 0;
            }
            // The first non-zero result wins. An empty chain treats every pair as equal.
            for (final Comparator<? super T> comparator : chain) {
                final int comp = comparator.compare(o1, o2);
                if (comp != 0) {
                    return comp;
                }
            }

            return 0;
        }
    }

    /**
     * Removes sorting ability from all the columns in the TableView.
     *
     * @param tableView
     *            the table
     */
    public static void disableSorting(TableView<?> tableView) {
        // Only top-level columns are changed; nested columns keep their sortable flag.
        final ObservableList<? extends TableColumn<?, ?>> columns = tableView.getColumns();
        for (final TableColumn<?, ?> tableColumn : columns) {
            tableColumn.setSortable(false);
        }
    }

    /**
     * Attempt to set the value of a particular scrollBar.
     * 
     * @param tableView
     *            target table view.
     * @param scrollBarOrientation
     *            {@link Orientation} of the scroll bar to set
     * @param value
     *            of the scrollbar, typically between {@code 0d} and {@code 1d}
     *            , but that might not be enforced!
     * @return {@code true} if the scrollbar could be found and set
     */
    public static boolean setScrollValue(final TableView tableView,
            final Orientation scrollBarOrientation,
            final double value) {
        // Returns on the first scroll bar of the orientation in lookup order, which may belong to
        // a nested control. The value is passed to setValue unchanged.
        for (final Node node : tableView.lookupAll(".scroll-bar")) {
            if (node instanceof ScrollBar) {
                final ScrollBar scrollBar = (ScrollBar) node;
                if (scrollBar.getOrientation() == scrollBarOrientation) {
                    scrollBar.setValue(value);
                    return true;
                }
            }
        }
        return false;
    }
}

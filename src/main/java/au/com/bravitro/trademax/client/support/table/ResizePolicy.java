/*
 * A column resize callback for JavaFX tables: it accepts or refuses a drag against the column's
 * min and max widths, then spreads the remaining table width over the visible leaf columns to the
 * right of that column. When no column is given, every visible leaf column is reflowed. The reflow
 * runs in passes. Non-resizable columns take their pref width, columns whose min or max conflicts
 * with an even share are clamped to that limit, and the rest split what is left equally. The
 * returned flag tells the table whether the resize was applied.
 */
package au.com.bravitro.trademax.client.support.table;

import java.util.HashSet;
import java.util.Set;

import javafx.collections.ObservableList;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.util.Callback;

public class ResizePolicy implements Callback<TableView.ResizeFeatures, Boolean> {

    /**
     * {@inheritDoc}
     */
    @Override
    public Boolean call(TableView.ResizeFeatures resizeFeatures) {

        // -- If table width is zero or the column is unresizable, reject the resize
        final double widthToAllocate = resizeFeatures.getTable().getWidth() - 2.0;

        // A table 2 pixels wide or narrower leaves nothing to allocate, so the resize is refused
        // and no width changes.
        if (widthToAllocate <= 0) {
            return false;
        }

        final TableColumn column = resizeFeatures.getColumn();
        // With no column, the reflow starts at the first visible leaf column and covers them all.
        if (column == null) {
            reflowColumns(resizeFeatures, widthToAllocate, null);
        } else {
            final double delta = resizeFeatures.getDelta();
            if (!column.isResizable()) {
                return false;
            }

            // -- If the resize leads to a width that is less than the min or greater than the max
            double min = column.getMinWidth();
            // NEGATIVE_INFINITY is treated as unset and replaced by the pref width, while -1 below
            // means no limit and skips the check.
            if (min == Double.NEGATIVE_INFINITY) {
                min = column.getPrefWidth();
            }

            // Example: width 100 and delta -30 give 70; with a min of 80 the drag is refused and
            // the column keeps 100.
            final double newWidth = column.getWidth() + delta;
            if (min != -1 && min > newWidth) {
                return false;
            }

            double max = column.getMaxWidth();
            if (max == Double.NEGATIVE_INFINITY) {
                max = column.getPrefWidth();
            }

            if (max != -1 && max < newWidth) {
                return false;
            }

            // The new width is set before the reflow, which subtracts this column's width along
            // with those to its left.
            resizeFeatures.setColumnWidth(column, newWidth);
            reflowColumns(resizeFeatures, widthToAllocate, column);
        }

        return true;
    }

    // Distributes the remaining table width over the visible leaf columns following the ignored column.
    private void reflowColumns(final TableView.ResizeFeatures resizeFeatures, double widthToAllocate, TableColumn columnToIgnore) {
        final ObservableList<TableColumn> visibleLeafColumns = resizeFeatures.getTable().getVisibleLeafColumns();

        // -- Step 1:
        // Return if too few columns are visible.
        final int indexToStartAt = columnToIgnore == null ? 0 : visibleLeafColumns.indexOf(columnToIgnore) + 1;
        // If the ignored column is the last of n visible leaves, the start is n and nothing is
        // reflowed. If it is not among them, indexOf gives -1 and the start falls to 0.
        if (indexToStartAt + 1 > visibleLeafColumns.size()) {
            return;
        }

        // Columns left of the start keep their current widths, which come off the budget first.
        for (int i = 0; i < indexToStartAt; i++) {
            widthToAllocate -= visibleLeafColumns.get(i).getWidth();
        }

        final int columnsPaddingWidth = visibleLeafColumns.size() - indexToStartAt;
        // Both sets hold indices into visibleLeafColumns, not columns.
        final Set<Integer> fixedColumns = new HashSet<Integer>(columnsPaddingWidth);
        final Set<Integer> constrainedColumns = new HashSet<Integer>(columnsPaddingWidth);

        // -- Step 2:
        // Non-resizable columns keep their preferred width.
        int visibleLeafColumnsSize = visibleLeafColumns.size();
        for (int i = indexToStartAt; i < visibleLeafColumnsSize; i++) {
            TableColumn tableColumn = visibleLeafColumns.get(i);
            if (!tableColumn.isResizable()) {
                double fixedWidth = tableColumn.getPrefWidth();
                resizeFeatures.setColumnWidth(tableColumn, fixedWidth);
                widthToAllocate -= fixedWidth;
                fixedColumns.add(i);
            }
        }

        // -- Step 3:
        // Columns whose min or max width conflicts with an even share are clamped.
        if (columnsPaddingWidth > fixedColumns.size()) {

            // Even share of what is left, floored at 0 when the budget is already negative; e.g.
            // 300 over 3 columns gives 100.
            double aim = widthToAllocate < 0 ? 0 : (widthToAllocate / (columnsPaddingWidth - fixedColumns.size()));
            for (int i = indexToStartAt; i < visibleLeafColumnsSize; i++) {
                if (fixedColumns.contains(i)) continue;
                TableColumn tableColumn = visibleLeafColumns.get(i);


                double min = tableColumn.getMinWidth();
                if (min == Double.NEGATIVE_INFINITY) {
                    min = tableColumn.getPrefWidth();
                }
                // A min of -1 means no bound, so it is set to the share and can never exceed it.
                if (min == -1) min = aim;

                // Example: share 100 and min 150: the column gets 150, the budget drops by 150,
                // and the column leaves the even split.
                if (min > aim) {
                    resizeFeatures.setColumnWidth(tableColumn, min);
                    widthToAllocate -= min;
                    constrainedColumns.add(i);
                } else {
                    double max = tableColumn.getMaxWidth();
                    if (max == Double.NEGATIVE_INFINITY) {
                        max = tableColumn.getPrefWidth();
                    }
                    if (max == -1) max = aim;

                    // Example: share 100 and max 80: the column gets 80 and is excluded from the
                    // final split.
                    if (max < aim) {
                        resizeFeatures.setColumnWidth(tableColumn, max);
                        widthToAllocate -= max;
                        constrainedColumns.add(i);
                    }
                }
            }

            // -- Step 4:
            // The remaining width is shared evenly by the unconstrained columns.
            if (columnsPaddingWidth > fixedColumns.size() + constrainedColumns.size()) {
                // The share is recomputed over the unclamped columns; e.g. 300 minus a 150 clamp,
                // over 2 columns, gives 75 each.
                aim = widthToAllocate < 0 ? 0 :(widthToAllocate / (columnsPaddingWidth- fixedColumns.size()-  constrainedColumns.size()));
                for (int i = indexToStartAt; i < visibleLeafColumnsSize; i++) {
                    if (fixedColumns.contains(i) || constrainedColumns.contains(i)) continue;
                    TableColumn tableColumn = visibleLeafColumns.get(i);
                    resizeFeatures.setColumnWidth(tableColumn, aim);
                    widthToAllocate -= aim;
                }
            }
        }

    }
}

/*
 * A vertical box holding a ConfigurableTableView above a clipped AnchorPane footer, where each
 * table column can own one footer node. That node follows its column header's horizontal position
 * and width. Footer nodes are kept in an identity map keyed by column. A listener on the table's
 * columns takes nodes out for removed columns and puts them in for added ones. Adding is deferred
 * with Platform.runLater. The node then tracks header bounds through a listener registered on the
 * table view and takes the column's visibility. Helpers build a right-aligned label footer from a
 * string, a formatted number or a column sum.
 */
package au.com.bravitro.trademax.client.support.table;

import au.com.bravitro.trademax.client.support.bind.NumberFormatBinding;
import au.com.bravitro.trademax.client.support.bind.TableColumnSumBinding;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.Label;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.scene.layout.VBox;
import javafx.scene.shape.Rectangle;

public class TableViewFooterWidget<T> extends VBox {

    /**
     * Columns are matched by instance, not equals. Entries stay after a column is removed, so a
     * column added back later gets its footer again.
     */
    private final Map<TableColumn<T, ?>, Node> columnToNode = new IdentityHashMap<TableColumn<T, ?>, Node>();
    private final ConfigurableTableView<T> tableView;
    private final AnchorPane footerPane;


    public TableViewFooterWidget() {
        tableView = new ConfigurableTableView<T>();
        tableView.setMinHeight(USE_COMPUTED_SIZE);
        tableView.setMaxHeight(USE_COMPUTED_SIZE);
        tableView.setPrefHeight(USE_COMPUTED_SIZE);

        footerPane = new AnchorPane();
        footerPane.setMinHeight(USE_COMPUTED_SIZE);
        footerPane.setPrefHeight(USE_COMPUTED_SIZE);
        footerPane.setMaxHeight(USE_COMPUTED_SIZE);
        footerPane.setPadding(new Insets(0, 0, 5, 0));

        // The table takes all spare vertical space; the footer stays at its computed height.
        setVgrow(tableView, Priority.ALWAYS);
        setVgrow(footerPane, Priority.NEVER);

        getChildren().setAll(tableView, footerPane);

        // -- clip footer content to the bounds of the footer pane

        Rectangle clipRect = new Rectangle();
        clipRect.setX(0);
        clipRect.setY(0);
        clipRect.widthProperty().bind(footerPane.widthProperty());
        clipRect.heightProperty().bind(footerPane.heightProperty());

        // Footer nodes translated past the pane's edges are cut at its bounds rather than drawn
        // over neighbouring content.
        footerPane.setClip(clipRect);


        tableView.getColumns().addListener(new ListChangeListener<TableColumn<T, ?>>() {
            @Override
            public void onChanged(Change<? extends TableColumn<T, ?>> change) {
                // Within each change, removals run before additions, so a column that is removed
                // and added again loses its node and then gets it back.
                while (change.next()) {
                    if (change.wasRemoved()) {
                        for (TableColumn<T, ?> removedColumn : change.getRemoved()) {
                            removeFooterColumnNode(removedColumn);
                        }
                    }

                    if (change.wasAdded()) {
                        for (TableColumn<T, ?> addedColumn : change.getAddedSubList()) {
                            addFooterColumnNode(addedColumn);
                        }
                    }
                }
            }
        });

        // -- hook up column layout refresh listener
        tableView.columnVisibilityChangedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(
                    ObservableValue<? extends Boolean> observableValue,
                    Boolean aBoolean,
                    Boolean newValue) {

                // The columns are copied first because clear empties the live list. Clearing,
                // laying out and restoring rebuilds the headers and fires the columns listener, so
                // every footer node is removed and added again.
                List<TableColumn<T, ?>> columns = new ArrayList<TableColumn<T, ?>>(tableView.getColumns());
                tableView.getColumns().clear();
                tableView.layout();
                tableView.getColumns().setAll(columns);
            }
        });

    }

    public ConfigurableTableView<T> getTableView() {
        return tableView;
    }

    public void setFooterNode(final TableColumn<T, ?> column, final Node control) {
        // The old node, looked up before the map is overwritten, leaves the pane and its header
        // listener is detached. The new node is shown now only if the column is in the table,
        // otherwise when the column is added.
        removeFooterColumnNode(column);
        columnToNode.put(column, control);
        if (tableView.getColumns().contains(column)) {
            addFooterColumnNode(column);
        }


    }

    // *************************************************************************
    //
    // Internal
    //
    // *************************************************************************

    private void addFooterColumnNode(final TableColumn<T, ?> addedColumn) {
        final Node footerNode = columnToNode.get(addedColumn);
        if (footerNode == null) return;

        // Because the work runs later, run() re-reads the map and re-checks membership: the column
        // may have been removed or its node replaced in the meantime.
        Platform.runLater(new Runnable() {

            @Override
            public void run() {
                final Node footerColumnNode = columnToNode.get(addedColumn);
                if (footerColumnNode == null || !tableView.getColumns().contains(addedColumn)) return;

                // -- don't continue if we have that already
                if (footerPane.getChildren().contains(footerColumnNode)) return;

                footerPane.getChildren().add(footerColumnNode);

                tableView.addColumnHeaderBoundsListener(addedColumn, new ChangeListener<Bounds>() {
                    @Override
                    public void changed(ObservableValue<? extends Bounds> observableValue, Bounds bounds, Bounds newBounds) {
                        // Header bounds arrive in scene coordinates and are converted to
                        // footer-pane coordinates, so the node's x lines up with the header. Width
                        // is applied as pref width only to a Control or Region; other nodes are
                        // just moved.
                        footerColumnNode.translateXProperty().setValue(footerPane.sceneToLocal(newBounds).getMinX());
                        if (footerColumnNode instanceof Control) {
                            ((Control) footerColumnNode).prefWidthProperty().setValue(newBounds.getWidth());
                        } else if (footerColumnNode instanceof Region) {
                            ((Region) footerColumnNode).prefWidthProperty().setValue(newBounds.getWidth());
                        }
                    }
                });

                footerColumnNode.visibleProperty().bind(addedColumn.visibleProperty());

            }
        });
    }

    private void removeFooterColumnNode(TableColumn<T, ?> removedColumn) {
        // Only the header listener and the pane child are removed; the map entry is kept for a
        // later re-add.
        tableView.removeColumnHeaderBoundsListener(removedColumn);
        final Node removedFooterColumnNode = columnToNode.get(removedColumn);
        if (removedFooterColumnNode != null) {
            footerPane.getChildren().remove(removedFooterColumnNode);
        }
    }

    public AnchorPane getFooterPane() {
        return footerPane;
    }

    public ObservableList<TableColumn<T, ?>> getColumns() {
        return tableView.getColumns();
    }

    public void addDefaultFooter(TableColumn<T, ?> column, ObservableValue<BigDecimal> numericValue, NumberFormat numberFormat) {
        // The number is turned into text by NumberFormatBinding, then shown through the label
        // overload below.
        addDefaultFooter(column, new NumberFormatBinding(numericValue, numberFormat));
    }

    public void addDefaultFooter(TableColumn<T, ?> column, ObservableValue<String> footerValue) {
        Label footerLabel = new Label();
        footerLabel.textProperty().bind(footerValue);
        footerLabel.setAlignment(Pos.CENTER_RIGHT);
        footerLabel.getStyleClass().add("table-view-footer");
        setFooterNode(column, footerLabel);
    }

    public ObservableValue<BigDecimal> addStandardSumFooter(TableColumn<T, BigDecimal> column, NumberFormat numberFormat) {
        // The sum binding is returned so callers can also use the numeric total, not just the
        // formatted label.
        TableColumnSumBinding<T> sumBinding = TableColumnSumBinding.create(tableView, column);
        ObservableValue<String> textValue = new NumberFormatBinding<>(sumBinding, numberFormat);
        addDefaultFooter(column, textValue);
        return sumBinding;
    }

    public TableView.TableViewSelectionModel<T> getSelectionModel() {
        return getTableView().getSelectionModel();
    }

    public ObservableList<T> getItems() {
        return tableView.getItems();
    }

}

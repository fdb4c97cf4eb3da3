/*
 * Drives the client's table widgets in real windows. show places each node in a stage at the
 * screen origin and records the stage, so that closeStages closes every stage after each test.
 * Shared helpers build Trade rows, build columns bound to Trade properties, and find the header
 * node a column renders. The tests cover row dragging and header bounds with real pointer input,
 * the visible-columns menu, and text specs for column order, sort, visibility and width. They also
 * cover a summing footer, sorting, resizing and pagination, and the list width left once a
 * vertical scroll bar appears.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.support.table.ConfigurableTableView;
import au.com.bravitro.trademax.client.support.table.ConfigurableTreeTableView;
import au.com.bravitro.trademax.client.support.table.DragValue;
import au.com.bravitro.trademax.client.support.table.MyTableView;
import au.com.bravitro.trademax.client.support.table.Pagination;
import au.com.bravitro.trademax.client.support.table.ResizePolicy;
import au.com.bravitro.trademax.client.support.table.TableViewFooterWidget;
import au.com.bravitro.trademax.client.support.table.TableViewSortUtil;
import au.com.bravitro.trademax.client.support.table.TableViewUtil;
import au.com.bravitro.trademax.client.support.table.TreeTableViewSortUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.CheckBox;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableColumn;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.stage.Stage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TablesTest {

    /**
     * Every stage opened by show; each one is closed after its test.
     */
    private final List<Stage> stages = new ArrayList<>();

    @AfterEach
    void closeStages() {
        // Closing here keeps windows from one test from covering the pointer targets of the next.
        Fx.run(() -> stages.forEach(Stage::close));
    }

    /**
     * Places the stage at 0,0 so that screen coordinates taken with localToScreen match where the
     * pointer is moved; the height is fixed at 300.
     */
    private Stage show(Node node, double width) {
        Stage stage = new Stage();
        stage.setScene(new Scene(new StackPane(node), width, 300));
        stage.setX(0);
        stage.setY(0);
        stage.show();
        stages.add(stage);
        return stage;
    }

    /**
     * Returns a new mutable list on each call, because the tests sort it and add to it; the
     * quantities 100, 50 and 25 sum to 175, which the footer test relies on.
     */
    static List<Trade> trades() {
        return new ArrayList<>(List.of(new Trade("BHP", "B", "100", "45.10", null),
                new Trade("CBA", "S", "50", "101.20", null), new Trade("ANZ", "B", "25", "27.35", null)));
    }

    /**
     * The cell value factory returns the row's own property, so cells follow later changes to the
     * Trade.
     */
    static <T> TableColumn<Trade, T> column(String text, String id, Function<Trade, ObservableValue<T>> value) {
        TableColumn<Trade, T> column = new TableColumn<>(text);
        column.setId(id);
        column.setCellValueFactory(features -> value.apply(features.getValue()));
        return column;
    }

    /**
     * Searches the rendered header nodes, so it only works after CSS and layout have built the
     * skin; it fails the test when the column has no header.
     */
    static TableColumnHeader header(TableView<?> table, TableColumn<?, ?> column) {
        for (Node node : table.lookupAll(".column-header")) {
            if (node instanceof TableColumnHeader && ((TableColumnHeader) node).getTableColumn() == column) {
                return (TableColumnHeader) node;
            }
        }
        throw new AssertionError("no header for " + column.getText());
    }

    /**
     * Drag payload carrying a trade code; the drop target reads it back from the dragboard under
     * DragValue.DATA_FORMAT.
     */
    static class TradeDrag extends DragValue {
        final String code;

        TradeDrag(String code) {
            this.code = code;
        }
    }

    /** Drags the real mouse pointer between two screen points. */
    static void mouseDrag(Bounds from, Bounds to) throws Exception {
        // Presses at the centre of from, then moves in ten equal steps to the centre of to; going
        // from x 100 to x 300, the steps land at 120, 140 and so on up to 300.
        Dialogs.xdotool("mousemove", "" + (int) from.getCenterX(), "" + (int) from.getCenterY());
        Dialogs.xdotool("mousedown", "1");
        for (int i = 1; i <= 10; i++) {
            Dialogs.xdotool("mousemove", "" + (int) (from.getCenterX() + (to.getCenterX() - from.getCenterX()) * i / 10),
                    "" + (int) (from.getCenterY() + (to.getCenterY() - from.getCenterY()) * i / 10));
            Thread.sleep(30);
        }
        // Pauses before and after the release so that drag and drop handling can finish before the
        // caller checks the results.
        Thread.sleep(200);
        Dialogs.xdotool("mouseup", "1");
        Thread.sleep(300);
    }

    @Test
    void myTableViewDragsRowsNotHeadersAndReportsHeaderBounds() throws Exception {
        List<String> dropped = new ArrayList<>();
        List<Bounds> qtyHeaderBounds = new ArrayList<>();
        MyTableView<Trade> table = Fx.call(() -> new MyTableView<>(FXCollections.observableArrayList(trades())));
        TableColumn<Trade, String> code = column("Code", "code", t -> t.code);
        TableColumn<Trade, BigDecimal> qty = column("Qty", "qty", t -> t.quantity);
        Bounds[] at = Fx.call(() -> {
            table.getColumns().setAll(List.of(code, qty));
            // Column dragging is turned off here, and the header drag below checks that the column
            // order stays unchanged.
            table.disableColumnReordering();
            // The drag value takes the code of the selected row, so a row must be selected before
            // a drag starts; the test clicks it first.
            table.addRowDragHandler(() -> new TradeDrag(table.getSelectionModel().getSelectedItem().code.get()));
            // Collects each bounds report for the qty header; the test checks the latest one.
            table.addColumnHeaderBoundsListener(qty, (observable, oldBounds, bounds) -> qtyHeaderBounds.add(bounds));
            Label target = new Label("Drop here");
            target.setMinSize(200, 100);
            target.setOnDragOver(event -> event.acceptTransferModes(TransferMode.ANY));
            target.setOnDragDropped(event -> {
                dropped.add(((TradeDrag) event.getDragboard().getContent(DragValue.DATA_FORMAT)).code);
                event.setDropCompleted(true);
            });
            show(new HBox(table, target), 500);
            // CSS and layout are forced so that the cell and header lookups below find laid-out
            // nodes with real screen bounds.
            table.applyCss();
            table.layout();
            Node cell = table.lookup(".table-row-cell .table-cell");
            Node codeHeader = header(table, code);
            // Index 0 holds the first row cell (BHP), index 1 the Code header, and index 2 the
            // drop label.
            return new Bounds[] {cell.localToScreen(cell.getLayoutBounds()),
                    codeHeader.localToScreen(codeHeader.getLayoutBounds()), target.localToScreen(target.getLayoutBounds())};
        });
        Fx.waitUntil(() -> !qtyHeaderBounds.isEmpty());
        Fx.run(() -> {
            Bounds bounds = qtyHeaderBounds.get(qtyHeaderBounds.size() - 1);
            // The reported minX equals the header's x in the scene, and the reported width equals
            // the header's width.
            assertEquals(header(table, qty).getLocalToSceneTransform().getTx(), bounds.getMinX());
            assertEquals(header(table, qty).getWidth(), bounds.getWidth());
        });

        // This click selects BHP so that the drag handler has a selected item to read.
        Dialogs.xdotool("mousemove", "" + (int) at[0].getCenterX(), "" + (int) at[0].getCenterY());
        Dialogs.xdotool("click", "1");
        mouseDrag(at[0], at[2]);
        Fx.waitUntil(() -> !dropped.isEmpty());
        assertEquals(List.of("BHP"), dropped);

        // Dragging a header must neither reorder the columns nor produce a drop.
        mouseDrag(at[1], at[2]);
        Fx.run(() -> {
            assertEquals(List.of(code, qty), table.getColumns());
            assertEquals(List.of("BHP"), dropped);
        });
        // A plain click on the header still sorts by Code, so only reordering was disabled.
        Dialogs.xdotool("mousemove", "" + (int) at[1].getCenterX(), "" + (int) at[1].getCenterY());
        Dialogs.xdotool("click", "1");
        Fx.waitUntil(() -> table.getSortOrder().equals(List.of(code)));
    }

    @Test
    void visibleColumnsMenuHidesTheUntickedColumn() {
        Fx.run(() -> {
            ConfigurableTableView<Trade> table = new ConfigurableTableView<>();
            TableColumn<Trade, String> code = column("Code", "code", t -> t.code);
            TableColumn<Trade, BigDecimal> qty = column("Qty", "qty", t -> t.quantity);
            table.getColumns().setAll(List.of(code, qty));
            // The menu holds one custom item whose content is a VBox of rows, each a checkbox
            // followed by a label, and row 0 is All.
            Menu menu = (Menu) table.getVisibleColumnsMenu(null);
            assertEquals("Visible Columns", menu.getText());
            VBox rows = (VBox) ((CustomMenuItem) menu.getItems().get(0)).getContent();
            assertEquals(List.of("All", "Code", "Qty"), rowTexts(rows));
            // Unticking row 2 hides Qty only and sets the visibility-changed flag.
            tickRow(rows, 2, false);
            assertFalse(qty.isVisible());
            assertTrue(code.isVisible());
            assertTrue(table.columnVisibilityChangedProperty().get());

            // The tree table menu behaves the same way; row 1 is its only column.
            ConfigurableTreeTableView<Trade> tree = new ConfigurableTreeTableView<>();
            TreeTableColumn<Trade, String> treeCode = new TreeTableColumn<>("Code");
            tree.getColumns().add(treeCode);
            VBox treeRows = (VBox) ((CustomMenuItem) ((Menu) tree.getVisibleColumnsMenu(null)).getItems().get(0)).getContent();
            tickRow(treeRows, 1, false);
            assertFalse(treeCode.isVisible());
        });
    }

    /**
     * Reads the label at child index 1 of each row.
     */
    private static List<String> rowTexts(VBox rows) {
        List<String> texts = new ArrayList<>();
        rows.getChildren().forEach(row -> texts.add(((Label) ((Pane) row).getChildren().get(1)).getText()));
        return texts;
    }

    /**
     * Child 0 of each row is the checkbox; setting it drives the visibility of that row's column.
     */
    private static void tickRow(VBox rows, int index, boolean selected) {
        ((CheckBox) ((Pane) rows.getChildren().get(index)).getChildren().get(0)).setSelected(selected);
    }

    @Test
    void columnLayoutRoundTripsThroughItsSpecs() {
        Fx.run(() -> {
            TableView<Trade> table = new TableView<>();
            TableColumn<Trade, String> sym = column("Code", "sym", t -> t.code);
            // qty has no id, so the specs name it by its text, Qty, while the other columns appear
            // under their ids.
            TableColumn<Trade, BigDecimal> qty = column("Qty", null, t -> t.quantity);
            TableColumn<Trade, BigDecimal> px = column("Price", "px", t -> t.price);
            table.getColumns().setAll(List.of(sym, qty, px));

            assertEquals("sym:Qty:px", TableViewSortUtil.getOrderSpec(table));
            // Columns named in the spec move to the front in the given order, and unnamed columns
            // follow them in their old relative order.
            TableViewSortUtil.setOrderSpec(table, "px:sym");
            assertEquals(List.of(px, sym, qty), table.getColumns());

            qty.setSortType(TableColumn.SortType.DESCENDING);
            table.getSortOrder().setAll(List.of(qty));
            // The sort spec writes each sort column as SORTTYPE(name).
            assertEquals("DESCENDING(Qty)", TableViewSortUtil.getSortSpec(table));
            table.getSortOrder().clear();
            qty.setSortType(TableColumn.SortType.ASCENDING);
            // Applying the spec both fills the sort order and restores the sort type, which was
            // reset to ascending above.
            TableViewSortUtil.setSortSpec(table, "DESCENDING(Qty)");
            assertEquals(List.of(qty), table.getSortOrder());
            assertEquals(TableColumn.SortType.DESCENDING, qty.getSortType());

            // The visible and hidden specs are complements: showing sym and px hides Qty, and
            // hiding px leaves sym and Qty visible.
            TableViewSortUtil.setVisibleSpec(table, "sym:px");
            assertEquals("Qty", TableViewSortUtil.getHiddenSpec(table));
            TableViewSortUtil.setHiddenSpec(table, "px");
            assertEquals("sym:Qty", TableViewSortUtil.getVisibleSpec(table));

            TableViewSortUtil.setWidthSpec(table, "sym:90.0,Qty:60.0,px:75.5");
            // Widths are read back in the current column order (px, sym, Qty after the reorder
            // above), not in the order the spec listed them.
            assertEquals("px:75.5,sym:90.0,Qty:60.0", TableViewSortUtil.getWidthSpec(table));

            javafx.scene.control.TreeTableView<Trade> tree = new javafx.scene.control.TreeTableView<>();
            TreeTableColumn<Trade, String> a = new TreeTableColumn<>("A");
            TreeTableColumn<Trade, String> b = new TreeTableColumn<>("B");
            tree.getColumns().setAll(List.of(a, b));
            // The tree table helper follows the same colon-separated order format.
            TreeTableViewSortUtil.setOrderSpec(tree, "B:A");
            assertEquals("B:A", TreeTableViewSortUtil.getOrderSpec(tree));
    
        });
    }

    @Test
    void footerShowsTheColumnSumAndFollowsAddedRows() {
        TableViewFooterWidget<Trade> footer = Fx.call(() -> {
            TableViewFooterWidget<Trade> widget = new TableViewFooterWidget<>();
            TableColumn<Trade, BigDecimal> qty = column("Qty", "qty", t -> t.quantity);
            widget.getColumns().setAll(List.of(column("Code", "code", t -> t.code), qty));
            widget.getItems().setAll(trades());
            // Sums the qty column with grouping: 100 + 50 + 25 gives 175.
            widget.addStandardSumFooter(qty, new DecimalFormat("#,##0"));
            show(widget, 400);
            return widget;
        });
        // Waits until the footer has laid out its single sum label.
        Fx.waitUntil(() -> footer.getFooterPane().getChildren().size() == 1);
        Fx.run(() -> {
            Label sum = (Label) footer.getFooterPane().getChildren().get(0);
            assertEquals("175", sum.getText());
            // Adding 1000 updates the same label to 1,175 with no further call.
            footer.getItems().add(new Trade("NAB", "B", "1000", "30", null));
            assertEquals("1,175", sum.getText());
        });
    }

    @Test
    void tableUtilitiesSortResizeAndPaginate() {
        Fx.run(() -> {
            TableView<Trade> table = new TableView<>(FXCollections.observableArrayList(trades()));
            TableColumn<Trade, String> code = column("Code", "code", t -> t.code);
            TableColumn<Trade, BigDecimal> qty = column("Qty", "qty", t -> t.quantity);
            TableColumn<Trade, BigDecimal> px = column("Price", "px", t -> t.price);
            table.getColumns().setAll(List.of(code, qty, px));
            // TableViewUtil.sort uses the comparator stored in the column's properties; quantities
            // 100, 50 and 25 sort ascending to ANZ, CBA, BHP.
            qty.getProperties().put(TableViewUtil.COLUMN_COMPARATOR_PROPERTY,
                    Comparator.comparing((Trade t) -> t.quantity.get()));
            table.getSortOrder().setAll(List.of(qty));
            TableViewUtil.sort(table);
            assertEquals(List.of("ANZ", "CBA", "BHP"), codes(table));
            // Flipping the sort type and sorting again reverses the order.
            qty.setSortType(TableColumn.SortType.DESCENDING);
            TableViewUtil.sort(table);
            assertEquals(List.of("BHP", "CBA", "ANZ"), codes(table));

            table.setColumnResizePolicy(new ResizePolicy());
            // In a stage 302 wide, the policy gives each of the three columns 100.
            show(table, 302);
            table.applyCss();
            table.layout();
            assertEquals(List.of(100.0, 100.0, 100.0), widths(table));
            // Widening code by 30 takes 15 from each of the other two columns: 130, 85, 85.
            assertTrue(table.resizeColumn(code, 30));
            assertEquals(List.of(130.0, 85.0, 85.0), widths(table));
            px.setResizable(false);
            // A column that is not resizable refuses resizeColumn, which returns false.
            assertFalse(table.resizeColumn(px, 10));

            Pagination pagination = new Pagination();
            // The children are the five controls, in this list order.
            assertEquals(List.of(pagination.firstPageButton, pagination.previousPageButton, pagination.pageDescription,
                    pagination.nextPageButton, pagination.lastPageButton), pagination.getChildren());
        });
    }

    private static List<String> codes(TableView<Trade> table) {
        List<String> codes = new ArrayList<>();
        table.getItems().forEach(trade -> codes.add(trade.code.get()));
        return codes;
    }

    private static List<Double> widths(TableView<Trade> table) {
        List<Double> widths = new ArrayList<>();
        table.getColumns().forEach(column -> widths.add(column.getWidth()));
        return widths;
    }

    @Test
    void usableWidthLeavesOutTheVerticalScrollBar() {
        ListView<String> list = Fx.call(() -> {
            ListView<String> view = new ListView<>();
            // Capped at 200 wide and 100 high, so the usable width starts at exactly 200.
            view.setMaxSize(200, 100);
            show(view, 200);
            return view;
        });
        UsableWidthBinding usable = Fx.call(() -> new UsableWidthBinding(list));
        Fx.waitUntil(() -> usable.get() == 200);
        Fx.run(() -> {
            // Fifty rows overflow the 100 px height and bring up the vertical scroll bar.
            for (int i = 0; i < 50; i++) {
                list.getItems().add("row " + i);
            }
        });
        Fx.waitUntil(() -> VirtualFlowUtil.getVerticalScrollBar(list).isVisible());
        // The usable width becomes 200 minus the scroll bar width rounded up; a bar 15.5 wide
        // would give 184.
        Fx.waitUntil(() -> usable.get() == 200 - Math.ceil(VirtualFlowUtil.getVerticalScrollBar(list).getWidth())
                && usable.get() < 200);
        // The binding and a direct getUsableWidth call must agree.
        Fx.run(() -> assertEquals(usable.get(), VirtualFlowUtil.getUsableWidth(list)));
    }
}

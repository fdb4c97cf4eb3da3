/*
 * Extends TableView with helpers that reach into the skin's header nodes: recursive sort
 * disabling, turning off header drag-reordering, starting drag-and-drop from rows, and tracking a
 * column header's horizontal position and width. Header work waits for the skin through
 * SkinUtil.onSkinReady, then finds headers by walking the NestedTableColumnHeader tree from the
 * root header. When a header does not exist yet, getColumnHeader waits on the root header list
 * until it appears. Bounds listeners are stored per column with their remove handles so they can
 * be detached individually or all at once.
 */
package au.com.bravitro.trademax.client.support.table;

import au.com.bravitro.trademax.client.support.SkinUtil;
import au.com.bravitro.trademax.client.support.listener.ListenerUtils;
import au.com.bravitro.trademax.client.support.listener.RemoveHandler;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.value.ChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.event.EventTarget;
import javafx.geometry.BoundingBox;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.TreeTableRow;
import javafx.scene.control.skin.NestedTableColumnHeader;
import javafx.scene.control.skin.TableColumnHeader;
import javafx.scene.control.skin.TableHeaderRow;
import javafx.scene.control.skin.TableViewSkin;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;

public class MyTableView<S> extends TableView<S> {

    private final Logger logger = Logger.getLogger(getClass().getName());

    private EventHandler<? super MouseEvent> dragHandler = null;

    /**
     * Keyed by column instance rather than equals, holding the handles needed to detach that
     * column's width and transform listeners.
     */
    private Map<TableColumn<S,?>,ColumnListenerRemoveHandles> columnHeaderListeners = new IdentityHashMap<>();

    public MyTableView() {}

    public MyTableView(ObservableList<S> items) {
        super(items);
    }

    protected void disableSorting() {
        disableSorting(getColumns());
    }

    /**
     * Recurses into nested child columns so grouped headers and their leaves all become
     * unsortable.
     */
    private void disableSorting(List<TableColumn<S,?>> columns) {
        for (TableColumn<S,?> column : columns) {
            column.setSortable(false);
            disableSorting(column.getColumns());
        }
    }

    /**
     * Warns when no columns exist yet, but still installs the header hook.
     */
    public void disableColumnReordering() {
        if (getColumns().size() == 0) {
            logger.log(Level.WARNING, "'MyTableView.disableReordering' should be called after columns are set");
        }

        SkinUtil.onSkinReady(this, skin -> {
            TableHeaderRow tableHeaderRow = (TableHeaderRow) lookup(".column-header-background");
            NestedTableColumnHeader rootHeader = tableHeaderRow.getRootHeader();
            // Acts only when the root header list changes, so headers already present are rewired
            // at that list's next change; every header in the list is processed each time, not
            // just the added ones.
            rootHeader.getColumnHeaders().addListener((ListChangeListener<TableColumnHeader>) change -> {
                for (TableColumnHeader columnHeader : change.getList()) {
                    // Press, drag and release handlers are cleared to stop drag-reordering, and
                    // whatever ran on release is moved to click so that behaviour still happens.
                    EventHandler<? super MouseEvent> defaultOnMouseReleased = columnHeader.getOnMouseReleased();
                    columnHeader.setOnMousePressed(null);
                    columnHeader.setOnMouseDragged(null);
                    columnHeader.setOnMouseReleased(null);
                    columnHeader.setOnMouseClicked(defaultOnMouseReleased);
                }
            });
        });
    }

    public interface RowDragHandler {
        DragValue getDragValue();
    }

    /**
     * Starts a drag-and-drop with any transfer mode when a drag begins inside a row; drags in the
     * header or empty space are ignored, and a null DragValue from the callback means no drag
     * starts.
     */
    public void addRowDragHandler(RowDragHandler rowDragHandler) {
        dragHandler = new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent mouseEvent) {
                if (!isInARow(mouseEvent)) {
                    return;
                }

                DragValue dragValue = rowDragHandler.getDragValue();
                if (dragValue != null) {
                    Dragboard dragboard = startDragAndDrop(TransferMode.ANY);
                    ClipboardContent clipboardContent = new ClipboardContent();
                    clipboardContent.put(DragValue.DATA_FORMAT, dragValue);
                    dragboard.setContent(clipboardContent);
                }
            }
        };

        addEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
    }


    /**
     * Removes the current handler from the table; the field keeps its reference.
     */
    public void removeRowDragHandler() {
        if (dragHandler != null) {
            removeEventHandler(MouseEvent.DRAG_DETECTED, dragHandler);
        }
    }

    /**
     * Pairs the width and transform listener registrations so both are detached together.
     */
    private class ColumnListenerRemoveHandles {
        private final RemoveHandler widthRemoveHandle;
        private final RemoveHandler transformRemoveHandle;

        private ColumnListenerRemoveHandles(RemoveHandler widthRemoveHandle, RemoveHandler transformRemoveHandle) {
            this.widthRemoveHandle = widthRemoveHandle;
            this.transformRemoveHandle = transformRemoveHandle;
        }

        private void remove() {
            this.widthRemoveHandle.remove();
            this.transformRemoveHandle.remove();
        }
    }

    /**
     * Once the skin is ready and the header exists, reports the header as a BoundingBox with x
     * from the scene translation, width from the header, and y and height 0. For example, a header
     * translated to scene x 120 with width 80 gives (120, 0, 80, 0). It reports once immediately
     * and again on every width or transform change, always passing null for the observable and the
     * old value.
     */
    public void addColumnHeaderBoundsListener(TableColumn<S,?> column, ChangeListener<? super Bounds> listener) {
        SkinUtil.onSkinReady(this, skin -> getColumnHeader(column, columnHeader -> {
            ChangeListener widthAndTransformListener = (observableValue, oldValue, newValue) ->
                    listener.changed(null, null, new BoundingBox(columnHeader.getLocalToSceneTransform().getTx(), 0, columnHeader.getWidth(), 0));
            if (columnHeader != null) {
                RemoveHandler widthRemoveHandler = ListenerUtils.addListener(columnHeader.widthProperty(), widthAndTransformListener);
                RemoveHandler transformRemoveHandler = ListenerUtils.addListener(columnHeader.localToSceneTransformProperty(), widthAndTransformListener);
                columnHeaderListeners.put(column, new ColumnListenerRemoveHandles(widthRemoveHandler, transformRemoveHandler));
                listener.changed(null, null, new BoundingBox(columnHeader.getLocalToSceneTransform().getTx(), 0, columnHeader.getWidth(), 0));
            }
            return null;
        }));
    }

    public void removeColumnHeaderBoundsListener(TableColumn<S,?> column) {
        ColumnListenerRemoveHandles removeHandles = columnHeaderListeners.remove(column);
        if (removeHandles != null) {
            removeHandles.remove();
        }
    }

    /**
     * Detaches every stored bounds listener and empties the map, so later removals for a single
     * column find nothing.
     */
    public void removeColumnHeaderListeners() {
        for (ColumnListenerRemoveHandles removeHandles : columnHeaderListeners.values()) {
            removeHandles.remove();
        }
        columnHeaderListeners.clear();
    }

    /**
     * Walks up from the event target through parents: a TableRow or TreeTableRow means true, the
     * header row means false, and a non-Node target or reaching the top without a match means
     * false.
     */
    public static boolean isInARow(MouseEvent mouseEvent) {
        EventTarget target = mouseEvent.getTarget();
        if (target instanceof Node) {
            Node node = (Node) target;
            while (node != null) {
                if (node instanceof TableRow) {
                    return true;
                } else if (node instanceof TableHeaderRow) {
                    // In table header
                    return false;
                } else if (node instanceof TreeTableRow) {
                    // In a tree row
                    return true;
                }
                node = node.getParent();
            }
        }
        return false;
    }

    /**
     * Does nothing, and never calls back, unless the skin is a TableViewSkin. The callback runs at
     * once if the header is found; otherwise it runs after the first header-list change that makes
     * it findable, and the one-shot listener then removes itself.
     */
    public void getColumnHeader(TableColumn<S,?> column, Function<TableColumnHeader,Void> callback) {
        if (!(getSkin() instanceof TableViewSkin)) {
            return;
        }
        TableHeaderRow tableHeader = (TableHeaderRow) lookup(".column-header-background");
        NestedTableColumnHeader rootHeader = tableHeader.getRootHeader();
        ObservableList<TableColumnHeader> columnHeaders = rootHeader.getColumnHeaders();
        TableColumnHeader existingHeader = findColumnHeader(rootHeader, column);
        if (existingHeader != null) {
            callback.apply(existingHeader);
        } else {
            columnHeaders.addListener(new ListChangeListener<TableColumnHeader>() {
                @Override
                public void onChanged(Change<? extends TableColumnHeader> c) {
                    TableColumnHeader tableColumnHeader = findColumnHeader(rootHeader, column);
                    if (tableColumnHeader != null) {
                        callback.apply(tableColumnHeader);
                        columnHeaders.removeListener(this);
                    }
                }
            });
        }
    }

    /**
     * Depth-first search from the given header, matching by equals on the header's column and
     * descending only through nested headers; returns null when no header in the subtree matches.
     */
    private TableColumnHeader findColumnHeader(TableColumnHeader header, TableColumn<S,?> column) {
        if (column.equals(header.getTableColumn())) {
            return header;
        } else if (header instanceof NestedTableColumnHeader) {
            NestedTableColumnHeader parent = (NestedTableColumnHeader) header;
            for (int i = 0 ; i < parent.getColumnHeaders().size() ; i++) {
                TableColumnHeader result = findColumnHeader(parent.getColumnHeaders().get(i), column);
                if (result != null) {
                    return result;
                }
            }
            return null;
        } else {
            return null;
        }
    }

}

/*
 * Builds a cached "Visible Columns" submenu whose check list lets the user show and hide the
 * table's top-level columns. getVisibleColumnsMenu builds the menu once through the overridable
 * createVisibleColumnsMenuItem and createColumnsMenu chain. That chain wraps a CheckListPopup
 * seeded with the columns that are visible at build time. Each selection change writes visibility
 * back to the columns and flips columnVisibilityChanged so observers can react.
 */
package au.com.bravitro.trademax.client.support.table;

import au.com.bravitro.trademax.client.support.checklist.CheckListPopup;
import au.com.bravitro.trademax.client.support.checklist.CheckListSelector;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TableColumn;
import javafx.util.StringConverter;

public class ConfigurableTableView<S> extends MyTableView<S> {

    /**
     * Labels each check-list entry with the column's header text, or with the column id when that
     * text is null or empty; the conversion is one-way, so fromString always throws.
     */
    private static class MyStringConverter<S> extends StringConverter<TableColumn<S,?>> {

        @Override
        public String toString(TableColumn<S,?> column) {
            String string = column.getText();
            if (string == null || string.isEmpty()) {
                return column.getId();
            }
            return string;
        }

        @Override
        public TableColumn<S,?> fromString(String s) {
            throw new UnsupportedOperationException("Conversion from string not supported");
        }
    }

    /**
     * The value itself carries no meaning: it is inverted on every selection change so each change
     * produces a new value and change listeners always fire.
     */
    protected BooleanProperty columnVisibilityChanged = new SimpleBooleanProperty();

    private MenuItem visibleColumnsMenuItem;

    public MenuItem getVisibleColumnsMenu(ContextMenu widgetContextMenu) {
        return getVisibleColumnsMenu(widgetContextMenu, false);
    }

    /**
     * The menu is built once and reused, bound to the context menu passed on that first build;
     * later calls with a different context menu get the cached item unless forceRecreate is true.
     */
    public MenuItem getVisibleColumnsMenu(ContextMenu widgetContextMenu, boolean forceRecreate) {
        if (forceRecreate || visibleColumnsMenuItem == null) {
            visibleColumnsMenuItem = createVisibleColumnsMenuItem(widgetContextMenu);
        }
        return visibleColumnsMenuItem;
    }

    public ReadOnlyBooleanProperty columnVisibilityChangedProperty() {
        return columnVisibilityChanged;
    }

    protected String getVisibleColumnsMenuText() {
        return "Visible Columns";
    }

    protected MenuItem createVisibleColumnsMenuItem(ContextMenu widgetContextMenu) {
        return createColumnsMenu(getColumns(), widgetContextMenu);
    }

    protected MenuItem createColumnsMenu(List<TableColumn<S,?>> allColumns, ContextMenu widgetContextMenu) {
        CheckListPopup<TableColumn<S,?>> visibleColumnsPopup = createCheckListPopup(allColumns, widgetContextMenu);
        return new Menu(getVisibleColumnsMenuText(), null, visibleColumnsPopup.createMenuItem());
    }

    private CheckListPopup<TableColumn<S,?>> createCheckListPopup(List<TableColumn<S,?>> allColumns, ContextMenu widgetContextMenu) {
        CheckListPopup<TableColumn<S,?>> visibleColumnsPopup = new CheckListPopup<>();
        visibleColumnsPopup.setStringConverter(new MyStringConverter<>());
        // For each reported entry the column's visibility is set to its checked state, and when
        // the change did not come from a checkbox click the host context menu, if any, is hidden.
        visibleColumnsPopup.setSelectionChangedHandler((selected, checkboxClicked) -> {
            for (CheckListSelector<TableColumn<S,?>> selection : selected) {
                selection.getUnderlyingItem().setVisible(selection.isSelected());
                if (!checkboxClicked && widgetContextMenu != null) {
                    widgetContextMenu.hide();
                }
            }
            columnVisibilityChanged.set(!columnVisibilityChanged.get());
        });
        // Only columns visible right now start checked, so the list mirrors the table's state when
        // the popup is built, not any later visibility changes made elsewhere.
        List<TableColumn<S,?>> initialSelection = new ArrayList<>();
        for (TableColumn<S,?> column : allColumns) {
            if (column.isVisible()) {
                initialSelection.add(column);
            }
        }
        visibleColumnsPopup.setItems(allColumns, initialSelection, true);
        return visibleColumnsPopup;
    }

}

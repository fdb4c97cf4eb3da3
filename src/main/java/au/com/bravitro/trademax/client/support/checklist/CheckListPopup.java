/*
 * A popup showing a vertical list of check-box rows, one per item, with an optional leading "All"
 * row whose labels come from the string converter. Each row's check-box listener and click handler
 * update the other rows and report the changed selectors to the SelectionChangeHandler. The shared
 * disableSelectionHandler flag silences listeners while a handler sets other rows, so one user
 * action gives one callback. attachTo toggles the popup from a button, and createMenuItem embeds
 * the same VBox in a menu.
 */
package au.com.bravitro.trademax.client.support.checklist;

import au.com.bravitro.trademax.client.support.Disposable;

import com.sun.javafx.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import javafx.geometry.HPos;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.MenuItem;
import javafx.scene.control.PopupControl;
import javafx.scene.layout.Pane;
import javafx.scene.layout.VBox;
import javafx.util.StringConverter;

public class CheckListPopup<E> extends PopupControl implements Disposable {
    private static final Logger logger = Logger.getLogger(CheckListPopup.class.getName());

    private List<CheckListSelector<E>> selectors;
    private StringConverter<E> stringConverter;
    private SelectionChangeHandler<E> onSelectionChanged;
    private VBox vBox;
    /**
     * Raised around programmatic setSelected calls so the check-box listeners they trigger return
     * early instead of reporting or cascading.
     */
    private boolean disableSelectionHandler = false;
    /**
     * Null when setItems ran without includeAll; uses outside the All row's own handlers check for
     * null first.
     */
    private CheckListSelector<E> all;

    public CheckListPopup() {
        this.selectors = new ArrayList<>();
        vBox = new VBox(0);
        vBox.setAlignment(Pos.CENTER_LEFT);
        vBox.getStyleClass().add("check-list-popup");
        Pane rootNode = (Pane) getScene().getRoot();
        rootNode.getChildren().add(vBox);
        setAutoHide(true);
    }

    public void setItems(Collection<E> items, List<E> initialSelection, boolean includeAll) {
        vBox.getChildren().clear();
        selectors.clear();
        all = null;

        List<Node> nodes = new ArrayList<>();
        for (E item : items) {
            boolean selected = initialSelection.contains(item);
            CheckListSelector<E> selector = createSelector(item, selected);
            nodes.add(selector.getNode());
            selectors.add(selector);
        }

        if (includeAll) {
            // Compares only counts: with items A, B, C and initial selection A, C, 2 differs from
            // 3, so All starts unchecked.
            boolean selected = initialSelection.size() == items.size();
            all = createAllSelector(selected);
            nodes.add(0, all.getNode());
        }
        vBox.getChildren().addAll(nodes);
    }

    private CheckListSelector<E> createSelector(E item, boolean initiallySelected) {
        // stringConverter is dereferenced here, so setStringConverter must be called before
        // setItems.
        CheckListSelector<E> selector = new CheckListSelector<>(item, stringConverter.toString(item));
        selector.setSelected(initiallySelected);
        // Runs on any change to this row's check box, including changes made by the other
        // handlers; those run with the flag raised and are ignored here.
        selector.setCheckBoxListener((observableValue, oldValue, newValue) -> {
            if (onSelectionChanged != null && !disableSelectionHandler) {
                if (all != null) {
                    // Syncs All to whether every item row is now checked, with the flag raised so
                    // All's own listener does not re-set every row.
                    disableSelectionHandler = true;
                    all.setSelected(getSelectedItems().size() == selectors.size());
                    disableSelectionHandler = false;
                }
                List<CheckListSelector<E>> itemList = new ArrayList<>();
                itemList.add(selector);
                onSelectionChanged.handle(itemList, true);
            }
        });
        // Clicking the row selects only this item and closes the popup
        selector.setClickHandler(mouseEvent -> {
            disableSelectionHandler = true;
            List<CheckListSelector<E>> changed = new ArrayList<>();
            // Example: rows A, B, C with B and C checked; clicking A checks A and unchecks B and
            // C, so changed is A, B, C and the handler gets it with multiSelection false.
            if (!selector.isSelected()) {
                selector.setSelected(true);
                changed.add(selector);
            }
            for (CheckListSelector<E> itemSelector : selectors) {
                if (!selector.equals(itemSelector) && itemSelector.isSelected()) {
                    itemSelector.setSelected(false);
                    changed.add(itemSelector);
                }
            }
            if (all != null) {
                all.setSelected(false);
            }
            disableSelectionHandler = false;
            if (onSelectionChanged != null) {
                onSelectionChanged.handle(changed, false);
            }
            hide();
        });
        return selector;
    }

    private CheckListSelector<E> createAllSelector(boolean initiallySelected) {
        CheckListSelector<E> selector = new CheckListSelector<>(null, "All");
        selector.setSelected(initiallySelected);
        selector.setCheckBoxListener((observableValue, oldValue, newValue) -> {
            // Skipped while an item row's listener is syncing All, so that sync does not push
            // All's value onto every row.
            if (!disableSelectionHandler) {
                disableSelectionHandler = true;
                List<CheckListSelector<E>> changed = new ArrayList<>();
                for (CheckListSelector<E> itemSelector : selectors) {
                    // Only rows whose state differs are set and reported, so unchecking All with A
                    // checked and B unchecked reports just A.
                    if (itemSelector.isSelected() != newValue) {
                        itemSelector.setSelected(newValue);
                        changed.add(itemSelector);
                    }
                }
                disableSelectionHandler = false;
                if (onSelectionChanged != null) {
                    onSelectionChanged.handle(changed, true);
                }
            }
        });
        // Clicking the "All" row selects every item and closes the popup
        selector.setClickHandler(mouseEvent -> {
            disableSelectionHandler = true;
            // Clicking this row leaves All and every item checked, and reports only the rows that
            // were unchecked before.
            all.setSelected(true);
            List<CheckListSelector<E>> changed = new ArrayList<>();
            for (CheckListSelector<E> itemSelector : selectors) {
                if (!itemSelector.isSelected()) {
                    itemSelector.setSelected(true);
                    changed.add(itemSelector);
                }
            }
            disableSelectionHandler = false;
            if (onSelectionChanged != null) {
                onSelectionChanged.handle(changed, false);
            }
            hide();
        });
        return selector;
    }

    public void attachTo(Button button) {
        button.setOnAction(actionEvent -> {
            if (isShowing()) {
                hide();
            } else {
                if (selectors.size() > 0) {
                    // Computes a screen point that centres the popup's preferred size below the
                    // button.
                    Point2D point = Utils.pointRelativeTo(button, prefWidth(-1), prefHeight(-1), HPos.CENTER, VPos.BOTTOM, 0, 0, false);
                    this.show(button, point.getX(), point.getY());
                }
            }
        });
    }

    @Override
    public void dispose() {
        // Removes each row's listener and click handler; emptying selectors makes later
        // getSelectedItems calls return an empty list.
        for (CheckListSelector<E> selector : selectors) {
            selector.dispose();
        }
        selectors.clear();
        if (all != null) {
            all.dispose();
        }

        setSelectionChangedHandler(null);
    }

    public MenuItem createMenuItem() {
        return new MyCustomMenuItem();
    }

    public List<E> getSelectedItems() {
        List<E> selectedItems = new ArrayList<>();
        for (CheckListSelector<E> selector : selectors) {
            if (selector.isSelected()) {
                selectedItems.add(selector.getUnderlyingItem());
            }
        }
        return selectedItems;
    }

    /**
     * Rows are set one by one with the flag down, so each change runs that row's listener and may
     * call the handler once per row.
     */
    public void selectAll() {
        for (CheckListSelector<E> selector : selectors) {
            selector.setSelected(true);
        }
    }

    public boolean areAllSelected() {
        // Reads only the All row, so it returns false whenever the list was built without
        // includeAll, even if every item is checked.
        if (all != null && all.isSelected()) {
            return true;
        }
        return false;
    }

    public void setStringConverter(StringConverter<E> stringConverter) {
        this.stringConverter = stringConverter;
    }

    public void setSelectionChangedHandler(SelectionChangeHandler<E> onSelectionChanged) {
        this.onSelectionChanged = onSelectionChanged;
    }

    public Node getNode() {
        return vBox;
    }

    private class MyCustomMenuItem extends CustomMenuItem implements Disposable {

        public MyCustomMenuItem() {
            // Passing false as hideOnClick keeps the menu open while the embedded rows are
            // clicked.
            super(CheckListPopup.this.getNode(), false);
            getStyleClass().add("blank-menu-item");
        }

        @Override
        public void dispose() {
            CheckListPopup.this.dispose();
        }
    }
}

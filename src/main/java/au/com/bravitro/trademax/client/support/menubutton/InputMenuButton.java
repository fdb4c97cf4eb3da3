/*
 * A MenuButton whose single menu entry comes from a CheckListPopup of checkable items, with the
 * button text summarising the current selection. setItems must be called before getSelectedItems
 * or reset, since both use the popup it creates. The popup's selection-changed handler recomputes
 * the text from the popup's selected items each time the selection changes.
 */
package au.com.bravitro.trademax.client.support.menubutton;

import au.com.bravitro.trademax.client.support.checklist.CheckListPopup;

import java.util.Collection;
import java.util.List;

import javafx.scene.Node;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.util.StringConverter;

@SuppressWarnings("UnusedDeclaration")
public class InputMenuButton<T> extends MenuButton {
    private CheckListPopup<T> checkListPopup;

    public InputMenuButton() {
        this(null, null);
    }

    public InputMenuButton(String text) {
        this(text, null);
    }

    public InputMenuButton(String text, Node graphic) {
        this(text, graphic, (MenuItem[]) null);
    }

    public InputMenuButton(final String text, final Node graphic, final MenuItem... items) {
        super(text, graphic, items);
        // setAll replaces every style class already on the button, leaving only
        // "input-menu-button" for styling.
        getStyleClass().setAll("input-menu-button");
    }

    /**
     * Each call builds a new popup and replaces all menu entries with that popup's single item.
     */
    public void setItems(final Collection<T> items, final List<T> initialSelection, final boolean includeAll, StringConverter<T> converter) {
        checkListPopup = new CheckListPopup<T>();
        checkListPopup.setStringConverter(converter);
        // The handler ignores its arguments and reads the selection back from the popup, so the
        // text always matches the popup's current state.
        checkListPopup.setSelectionChangedHandler((changed, checkBoxWasClicked) -> {
            List<T> selectedItems = checkListPopup.getSelectedItems();
            setDisplayText(items, selectedItems);
        });

        checkListPopup.setItems(items, initialSelection, includeAll);

        // The first text is computed from initialSelection directly, before any change event has
        // fired.
        setDisplayText(items, initialSelection);

        getItems().clear();
        getItems().add(checkListPopup.createMenuItem());
    }

    private void setDisplayText(Collection<T> items, List<T> selectedItems) {
        // The cases are checked in order. With items A, B and C, selecting all three shows "All",
        // none shows "No Filter", only B shows "B", and A with C shows "Multiple". An empty item
        // list with an empty selection matches the first case and shows "All".
        if (items.size() == selectedItems.size()) {
            setText("All");
        } else if (selectedItems.size() == 0) {
            setText("No Filter");
        } else if (selectedItems.size() == 1) {
            T item = selectedItems.get(0);
            // Uses the item's toString, not the StringConverter given to setItems.
            setText(item.toString());
        } else {
            setText("Multiple");
        }
    }

    public List<T> getSelectedItems() {
        return checkListPopup.getSelectedItems();
    }

    public void reset() {
        // The text is set directly rather than being left to the selection handler.
        checkListPopup.selectAll();
        setText("All");
    }
}

/*
 * One row of a check list: a check box that takes no keyboard focus, beside a label in an HBox,
 * tied to an underlying item. The popup registers one change listener and one click handler here;
 * the references are kept so dispose removes exactly those and drops the item.
 */
package au.com.bravitro.trademax.client.support.checklist;

import au.com.bravitro.trademax.client.support.Disposable;

import javafx.beans.value.ChangeListener;
import javafx.event.EventHandler;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.HBox;

public class CheckListSelector<E> implements Disposable {

    private E underlyingItem;
    private CheckBox checkBox;
    private HBox node;

    /**
     * Only the most recently set listener is kept, so dispose removes only that one.
     */
    private ChangeListener<? super Boolean> changeListener;
    private EventHandler<? super MouseEvent> eventHandler;

    public CheckListSelector(E underlyingItem, String labelText) {
        this.underlyingItem = underlyingItem;

        checkBox = new CheckBox();
        checkBox.setFocusTraversable(false);

        Label label = new Label(labelText);

        node = new HBox(10);
        node.getStyleClass().add("check-box-and-label");
        node.getChildren().addAll(checkBox, label);
    }

    public void dispose() {
        this.checkBox.selectedProperty().removeListener(this.changeListener);
        this.node.removeEventHandler(MouseEvent.MOUSE_CLICKED, this.eventHandler);
        this.underlyingItem = null;
    }

    public void setCheckBoxListener(ChangeListener<? super Boolean> changeListener) {
        this.changeListener = changeListener;
        this.checkBox.selectedProperty().addListener(this.changeListener);
    }

    public void setClickHandler(EventHandler<? super MouseEvent> eventHandler) {
        this.eventHandler = eventHandler;
        this.node.addEventHandler(MouseEvent.MOUSE_CLICKED, this.eventHandler);
    }

    public void setSelected(boolean selected) {
        // The registered change listener fires only when this actually changes the check box's
        // value.
        checkBox.setSelected(selected);
    }

    public boolean isSelected() {
        return checkBox.isSelected();
    }

    public HBox getNode() {
        return node;
    }

    /**
     * Null for the popup's All row and after dispose.
     */
    public E getUnderlyingItem() {
        return underlyingItem;
    }
}

/*
 * A horizontal box with a check box beside a label. Both children follow the control's own
 * selected and text properties through one-way bindings, so the state changes only through those
 * properties and the user cannot toggle it.
 */
package au.com.bravitro.trademax.client.support.checklabel;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;

public class CheckLabel extends HBox {
    /**
     * Bound into the check box's selected property, so writing it updates the displayed tick.
     */
    private final BooleanProperty selected = new SimpleBooleanProperty(false);
    private final StringProperty text = new SimpleStringProperty();

    public CheckLabel() {
        this(null);
    }

    public CheckLabel(String text) {
        setText(text);
        Label label = new Label();
        // Text set by setText before this bind still shows, because the binding reads the
        // property's current value.
        label.textProperty().bind(this.text);

        // Read-only check box: disabled but kept fully opaque
        CheckBox checkBox = new CheckBox();
        checkBox.setDisable(true);
        checkBox.setStyle("-fx-opacity: 1.0");
        checkBox.selectedProperty().bind(this.selected);

        getChildren().addAll(checkBox, label);
    }

    public final void setSelected(boolean value) {
        selectedProperty().set(value);
    }

    public final boolean isSelected() {
        return selected.get();
    }

    public final BooleanProperty selectedProperty() {
        return selected;
    }

    public final void setText(String value) {
        textProperty().set(value);
    }

    public final String getText() {
        return text.get();
    }

    public final StringProperty textProperty() {
        return text;
    }
}

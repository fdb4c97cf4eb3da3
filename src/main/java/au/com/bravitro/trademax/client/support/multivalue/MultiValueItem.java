/*
 * Draws one chip of a MultiValueTextField: a label for a chosen value beside a small cross button,
 * while keeping the value so the parent can read it back. Pressing the button asks the parent to
 * remove this chip. The label's maximum width follows the parent's width minus room for the
 * button.
 */
package au.com.bravitro.trademax.client.support.multivalue;

import javafx.beans.binding.Bindings;
import javafx.scene.Group;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.shape.Line;

public class MultiValueItem<T> extends HBox {

    private final T underlyingItem;

    public MultiValueItem(final MultiValueTextField<T> parent, final T underlyingItem, String text) {
        this.underlyingItem = underlyingItem;

        getStyleClass().add("multiValueItem");

        Label label = new Label(text);

        Button btn = new Button();
        btn.getStyleClass().add("multiValueItem-delete");
        // The parent owns both the chip list and the flow pane, so removal goes through it instead
        // of the chip detaching itself.
        btn.setOnAction(event -> parent.removeItem(this));
        btn.setGraphic(new RemoveIcon());

        getChildren().addAll(label, btn);

        // Only about 27 pixels taken up by the icon. Subtracting this from the parent width sets a reasonable max width for the
        // label (i.e. the problematic dimension!).
        label.maxWidthProperty().bind(Bindings.subtract(parent.widthProperty(), 27));
    }

    public T getUnderlyingItem() {
        return underlyingItem;
    }

    private static class RemoveIcon extends Group {
        private static final String STROKE_STYLE = "-fx-stroke: -fx-text-fill";

        private RemoveIcon() {
            // Two 6-by-6 diagonals form the cross, and their stroke takes the text fill colour so
            // it matches the label.
            Line cross1 = new Line(0, 0, 6, 6);
            cross1.setStrokeWidth(1);
            cross1.setStyle(STROKE_STYLE);

            Line cross2 = new Line(6, 0, 0, 6);
            cross2.setStrokeWidth(1);
            cross2.setStyle(STROKE_STYLE);

            getChildren().addAll(cross1, cross2);
        }
    }
}

/*
 * Shows a validation message in a small popup beside a form control, with a styled triangle
 * pointing at it. The constructor fixes the layout and the anchor point for one side. attachTo
 * sets the text and ties visibility to the focus of the control or of its inner editor, so the
 * popup appears while that control has focus and hides when it loses it. detach removes the
 * listener, and attachTo calls it first, so a popup follows only one control at a time.
 */
package au.com.bravitro.trademax.client.support.validation;

import au.com.bravitro.trademax.client.support.date.DateTextField;

import com.sun.javafx.util.Utils;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.geometry.HPos;
import javafx.geometry.Insets;
import javafx.geometry.Point2D;
import javafx.geometry.Pos;
import javafx.geometry.Side;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.PopupControl;
import javafx.scene.control.Skinnable;
import javafx.scene.control.skin.ComboBoxBaseSkin;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Pane;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

public class ErrorInfoPopup extends PopupControl {

    private final Label label;

    /**
     * The listener and the focus property it is registered on are set together by attachTo and
     * cleared together by detach, so either both are null or neither is.
     */
    private ChangeListener<Boolean> changeListener;

    private ObservableValue<Boolean> attachedTo;

    /**
     * Anchor point on the target node used by showRelativeToNode; the constructor sets it once
     * from the chosen side.
     */
    private HPos relativeToHPos;
    private VPos relativeToVPos;

    public ErrorInfoPopup(Side side) {
        // Automatic repositioning and hiding are off, so the popup stays where it is placed and
        // only the focus listener shows or hides it.
        setAutoFix(false);
        setAutoHide(false);

        label = new Label();
        label.getStyleClass().addAll("label", "error-popup-label");

        // The popup's content goes into the PopupControl's own scene root, which this cast assumes
        // is a Pane.
        Pane rootNode = (Pane) getScene().getRoot();
        StackPane triangle = new StackPane();
        triangle.getStyleClass().add("triangle");

        switch (side) {
            case TOP:
                triangle.setPrefHeight(6);
                triangle.setPrefWidth(6);
                // NEGATIVE_INFINITY is JavaFX's USE_PREF_SIZE, so the triangle stays 6 by 6
                // instead of stretching with the box.
                triangle.setMaxHeight(Double.NEGATIVE_INFINITY);
                triangle.setMaxWidth(Double.NEGATIVE_INFINITY);

                // Offsets the triangle 15 px from the left edge so it points near the start of the
                // control rather than at its corner.
                VBox.setMargin(triangle, new Insets(0, 0, 0, 15));
                rootNode.getChildren().add(buildVBox(triangle, "error-popup-top", Pos.BOTTOM_LEFT));
                relativeToHPos = HPos.CENTER;
                relativeToVPos = VPos.TOP;
                break;
            case BOTTOM:
                triangle.setPrefHeight(6);
                triangle.setPrefWidth(6);
                triangle.setMaxHeight(Double.NEGATIVE_INFINITY);
                triangle.setMaxWidth(Double.NEGATIVE_INFINITY);

                VBox.setMargin(triangle, new Insets(0, 0, 0, 15));
                rootNode.getChildren().add(buildVBox(triangle, "error-popup-bottom", Pos.TOP_LEFT));
                relativeToHPos = HPos.CENTER;
                relativeToVPos = VPos.BOTTOM;
                break;
            case RIGHT:
                // Only the label height is fixed for the RIGHT layout; the triangle gets no size
                // limits here and is sized by styling and the HBox.
                label.setPrefHeight(24);

                rootNode.getChildren().add(buildHBox(triangle, "error-popup-right", Pos.CENTER_LEFT));
                relativeToHPos = HPos.RIGHT;
                relativeToVPos = VPos.CENTER;
                break;
            default:
                // LEFT, the remaining Side value, is rejected.
                throw new IllegalArgumentException("Side currently not supported");
        }

    }

    public void attachTo(final Node node, String errorMessage) {
        label.setText(errorMessage);
        // Removes any listener from an earlier attach before a new one is registered.
        detach();
        changeListener = new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue) {
                    showRelativeToNode(node);
                } else {
                    hide();
                }
            }
        };

        // Picks the property whose focus decides visibility: the date field's inner text field,
        // the editor node of an editable ComboBox, or the node itself.
        if (node instanceof DateTextField) {
            this.attachedTo = ((DateTextField) node).textFieldFocusedProperty();

        } else if (node instanceof ComboBox && ((ComboBox) node).isEditable()) {
            // The ComboBox skin must already exist; before it is created getSkin returns null and
            // this call would throw.
            ComboBoxBaseSkin skin = (ComboBoxBaseSkin) ((Skinnable) node).getSkin();
            this.attachedTo = skin.getDisplayNode().focusedProperty();
        } else {
            this.attachedTo = node.focusedProperty();
        }

        attachedTo.addListener(changeListener);

        // The listener fires only on later changes, so a control that already has focus gets the
        // popup straight away.
        if (attachedTo.getValue()) {
            showRelativeToNode(node);
        }
    }

    private void showRelativeToNode(Node node) {
        // For TOP the popup is measured 26 px taller, which places it that much further above the
        // node; the other sides use the real height.
        double dy = relativeToVPos == VPos.TOP ? 26 : 0;
        Point2D point = Utils.pointRelativeTo(node, prefWidth(-1), prefHeight(-1) + dy, relativeToHPos, relativeToVPos, 0, 0, false);
        show(node, point.getX(), point.getY());
    }

    public void detach() {
        // Does nothing when nothing is attached, so it can be called repeatedly and before the
        // first attachTo.
        if (changeListener != null && attachedTo != null) {
            hide();
            attachedTo.removeListener(changeListener);
            changeListener = null;
            attachedTo = null;
        }
    }

    /**
     * Both builders reuse the one label, so each popup adds exactly one such box to its root.
     */
    private VBox buildVBox(StackPane triangle, String className, Pos alignment) {
        VBox vBox = new VBox(triangle, label);
        vBox.getStyleClass().add(className);
        vBox.setAlignment(alignment);
        return vBox;
    }

    private HBox buildHBox(StackPane triangle, String className, Pos alignment) {
        HBox hBox = new HBox(triangle, label);
        hBox.getStyleClass().add(className);
        hBox.setAlignment(alignment);
        return hBox;
    }

}

/*
 * Shows one error at a time on a single node, as a style class plus an ErrorInfoPopup on the given
 * side, whenever showError is called. A listener on the value clears the error when that value is
 * invalidated, and unbind removes that listener. isError reports whether a popup is currently
 * held.
 */
package au.com.bravitro.trademax.client.support.validation;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ObservableValue;
import javafx.geometry.Side;
import javafx.scene.Node;

/**
 * An error visualizer for explicit calling via the showError, clear methods.
 */
public class AdHocErrorVisualizer {

    public static final String VALIDATION_ERROR_STYLE = "validation-error";

    private final Node node;

    private final ObservableValue<?> valueProperty;

    private final Side side;

    private final InvalidationListener invalidationListener;

    private ErrorInfoPopup errorInfoPopup;

    /**
     * Clears the shown error whenever the value is invalidated.
     *
     * @param node the node to visualize errors on
     */
    public AdHocErrorVisualizer(Node node, ObservableValue<?> valueProperty, Side side) {
        this.node = node;
        this.valueProperty = valueProperty;
        this.side = side;

        // Kept in a field so unbind can remove the exact same listener instance.
        this.invalidationListener = new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                clear();
            }
        };
        valueProperty.addListener(invalidationListener);
    }

    public void unbind() {
        if (errorInfoPopup != null) {
            errorInfoPopup.detach();
        }
        valueProperty.removeListener(invalidationListener);
    }

    public void showError(String message) {
        // Checked first so repeated calls do not add the style class twice, which lets the single
        // remove in clear take it off.
        if (!node.getStyleClass().contains(VALIDATION_ERROR_STYLE)) {
            node.getStyleClass().add(VALIDATION_ERROR_STYLE);
        }

        // Any earlier popup is detached before a new one is created, so only the latest message
        // stays attached.
        if (errorInfoPopup != null) {
            errorInfoPopup.detach();
        }
        errorInfoPopup = new ErrorInfoPopup(side);
        errorInfoPopup.attachTo(node, message);
    }

    public void clear() {
        if (errorInfoPopup != null) {
            errorInfoPopup.detach();
            errorInfoPopup = null;
        }
        node.getStyleClass().remove(VALIDATION_ERROR_STYLE);
    }

    public boolean isError() {
        if (errorInfoPopup != null) {
            return true;
        }
        return false;
    }

}

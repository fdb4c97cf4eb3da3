package au.com.bravitro.trademax.client.support;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.TextInputControl;

/**
 * Utility for JavaFX focus
 */
public final class FocusUtil {

  private FocusUtil() {
  }

  /**
   * Request focus on node and select all text once the node has gained focus.
   *
   * @param node to request focus and select all text
   */
  public static void requestFocusAndSelectAll(final Node node) {
    if (node.isFocused()) {
      selectAll(node);
    } else {
      // The listener removes itself on the first focus gain. If focus never arrives, it stays
      // attached.
      node.focusedProperty().addListener(new ChangeListener<Boolean>() {

        @Override
        public void changed(final ObservableValue<? extends Boolean> focusedProperty,
                            final Boolean oldValue,
                            final Boolean newValue) {
          if (newValue) {
            node.focusedProperty().removeListener(this);
            // Selection is deferred to a later pulse, and focus is checked again in case it moved
            // away in the meantime.
            Platform.runLater(new Runnable() {

              @Override
              public void run() {
                if (node.isFocused()) {
                  selectAll(node);
                }
              }
            });
          }
        }
      });
      node.requestFocus();
    }
  }

  static void selectAll(final Node node) {
    // Nodes that are not text inputs only receive focus.
    if (node instanceof TextInputControl) {
      ((TextInputControl) node).selectAll();
    }
  }

}

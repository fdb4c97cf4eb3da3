/*
 * Stacks notification nodes top-right in a VBox hosted in a ScrollPane and sizes that pane to fit
 * its contents. The constructor collapses the pane to 1 pixel with no scrollbars. After every
 * layout pass, autoResize is scheduled to sum the child heights and cap the pane at its parent's
 * height, turning on the vertical scrollbar once the cap is hit.
 */
package au.com.bravitro.trademax.client.support;

import javafx.application.Platform;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Control;
import javafx.scene.control.ScrollPane;
import javafx.scene.layout.VBox;

public class NotificationsFlowPane extends VBox {
    private final Control parentControl;

    public NotificationsFlowPane(Control parentControl) {
        this.parentControl = parentControl;

        if (parentControl instanceof ScrollPane) {
            ScrollPane scrollPane = (ScrollPane) parentControl;
            // The pane starts collapsed so an empty notification area takes no space, and
            // autoResize later grows it.
            scrollPane.setMaxHeight(1);
            scrollPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            scrollPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
            scrollPane.setFitToWidth(true);
        }

        setAlignment(Pos.TOP_RIGHT);
        setPadding(new Insets(0,0,0,4));
        setSpacing(8);
    }

    @Override
    protected void layoutChildren() {
        super.layoutChildren();
        // this is to make sure that we are auto-resized once JavaFX is actually done with the layout and
        // again when JavaFX gets to the next layout pass
        Platform.runLater(this::autoResize);
    }

    private void autoResize() {
        if (parentControl != null) {
            final ObservableList<Node> childNodes = getChildren();
            // The sum of child heights plus 8 per child matches the spacing set in the
            // constructor. For example, three 40-pixel children give 120 + 24 = 144.
            double prefHeight = childNodes.stream().map(o -> o.getLayoutBounds().getHeight()).reduce(0d, Double::sum);
            prefHeight += childNodes.size()*8;
            ScrollPane scrollPane = (ScrollPane) parentControl;
            // An empty pane lets mouse events pass through to what lies beneath it.
            scrollPane.setMouseTransparent(childNodes.isEmpty());
            updateSize(scrollPane, prefHeight);
        }
    }

    private void updateSize(ScrollPane scrollPane, double height) {
        double parentHeight = scrollPane.getParent().getLayoutBounds().getHeight();

        double oldMaxHeight = scrollPane.getMaxHeight();
        double newMaxHeight;

        // A zero or negative total keeps the pane at 1 pixel, as set in the constructor.
        if (height <= 0) {
            newMaxHeight = 1;
        } else {
            newMaxHeight = Math.min(height, parentHeight);
        }

        // Changing the max height causes another layout pass, which schedules autoResize again.
        // Skipping equal values lets that cycle settle.
        if (newMaxHeight != oldMaxHeight) {
            scrollPane.setMaxHeight(newMaxHeight);
            scrollPane.setVbarPolicy(newMaxHeight < parentHeight ? ScrollPane.ScrollBarPolicy.NEVER : ScrollPane.ScrollBarPolicy.AS_NEEDED);
        }
    }
}

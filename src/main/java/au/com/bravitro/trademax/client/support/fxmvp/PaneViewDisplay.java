/*
 * Shows one view at a time in a pane: display replaces all of the pane's children with the view's
 * node, or leaves the pane empty for null.
 */
package au.com.bravitro.trademax.client.support.fxmvp;

import javafx.scene.layout.Pane;

public class PaneViewDisplay implements ViewDisplay {
    private final Pane pane;

    public PaneViewDisplay(Pane pane) {
        this.pane = pane;
    }

    @Override
    public void display(FXView<?> view) {
        pane.getChildren().clear();
        if (view != null) {
            pane.getChildren().add(view.asNode());
        }
    }
}

package au.com.bravitro.trademax.client.support.fxmvp;

import javafx.scene.Node;

/**
 * View half of the pair. asNode gives the node placed on the scene graph.
 */
public interface FXView<P extends FXPresenter> {
    /**
     * Sets the presenter driving this view.
     * @param presenter Presenter reference
     */
    void setPresenter(P presenter);

    Node asNode();
}

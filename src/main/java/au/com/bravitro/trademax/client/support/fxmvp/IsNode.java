package au.com.bravitro.trademax.client.support.fxmvp;

import javafx.scene.Node;

/**
 * This interface is required by composite views, e.g. to put anything derived from FXView onto scenegraph
 */
public interface IsNode {
    /**
     * The node to insert into the scene graph for this object.
     */
    Node asNode();
}

/*
 * A skin that returns no skinnable and no node and has nothing to dispose; the popup's content
 * comes from the container PopupSuggestionsDisplay adds to its scene root.
 */
package au.com.bravitro.trademax.client.support.suggest;

import javafx.scene.Node;
import javafx.scene.control.Skin;
import javafx.scene.control.Skinnable;

public class PopupSuggestionsDisplaySkin implements Skin<Skinnable> {

    @Override
    public Skinnable getSkinnable() {
        return null;
    }

    @Override
    public Node getNode() {
        return null;
    }

    @Override
    public void dispose() {
    }
}

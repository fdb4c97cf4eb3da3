/*
 * Factory whose single argument matches MyScene's assisted parent; each call yields a scene
 * wrapping that parent.
 */
package au.com.bravitro.trademax.client.support.scene;

import javafx.scene.Parent;

public interface SceneFactory {
    MyScene getScene(Parent parent);
}

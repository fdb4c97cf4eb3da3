/*
 * Callback that adjusts a newly built scene together with the parent it holds.
 */
package au.com.bravitro.trademax.client.support.scene;

import javafx.scene.Parent;
import javafx.scene.Scene;

public interface SceneCustomizer {
    void customizeScene(Scene scene, Parent parent);
}

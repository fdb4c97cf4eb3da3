/*
 * Scene built through Guice with the injected default stylesheets already applied. The parent
 * arrives through assisted injection, and an optional customizer receives the finished scene last.
 */
package au.com.bravitro.trademax.client.support.scene;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.google.inject.name.Named;

import java.util.List;

import javafx.scene.Parent;
import javafx.scene.Scene;

/**
 * A Scene that adds the default theme css stylesheets.
 */
public class MyScene extends Scene {

    @Inject
    public MyScene(@Named("defaultCssFiles") List<String> defaultCssFiles, @Assisted Parent parent, SceneCustomizer sceneCustomizer) {
        super(parent);

        // Add the default theme
        for(String css : defaultCssFiles) {
            // Stylesheets are appended in list order, so for rules of equal specificity a later
            // file overrides an earlier one.
            getStylesheets().add(css);
        }

        // A null customizer is skipped. It runs after the stylesheets are added, so it sees them
        // and may change them.
        if(sceneCustomizer != null) {
            sceneCustomizer.customizeScene(this, parent);
        }
    }
}

/*
 * Guice module that binds a client's default stylesheet list and scene customizer as fixed
 * instances and installs an assisted-inject factory behind SceneFactory, which Guice generates
 * when the injector is created.
 */
package au.com.bravitro.trademax.client.support;

import au.com.bravitro.trademax.client.support.scene.SceneCustomizer;
import au.com.bravitro.trademax.client.support.scene.SceneFactory;

import com.google.inject.AbstractModule;
import com.google.inject.TypeLiteral;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.google.inject.name.Names;

import java.util.List;

/**
 * The bindings a client gives the library: the scene factory, its default stylesheets and customizer.
 */
public class ClientModule extends AbstractModule {
    private final List<String> defaultCssFiles;
    private final SceneCustomizer sceneCustomizer;

    public ClientModule(List<String> defaultCssFiles, SceneCustomizer sceneCustomizer) {
        this.defaultCssFiles = defaultCssFiles;
        this.sceneCustomizer = sceneCustomizer;
    }

    @Override
    protected void configure() {
        // The anonymous TypeLiteral keeps the List<String> type that erasure would drop; injection
        // points must ask for exactly List<String> with @Named("defaultCssFiles").
        bind(new TypeLiteral<List<String>>() { }).annotatedWith(Names.named("defaultCssFiles")).toInstance(defaultCssFiles);
        bind(SceneCustomizer.class).toInstance(sceneCustomizer);
        install(new FactoryModuleBuilder().build(SceneFactory.class));
    }
}

package au.com.bravitro.trademax.client.support.validation;

import javafx.beans.property.Property;
import javafx.collections.ObservableSet;
import javafx.scene.Node;

import javax.validation.ConstraintViolation;

/**
 * Links constraint violations, matched by property path string, to the nodes that display them.
 */
public interface ErrorVisualizer {

    ErrorVisualizer addMapping(Property<?> property, Node... nodes);

    public ErrorVisualizer addMapping(final Property<?> property, String overriddenPath, Node... nodes);

    /**
     * This mapping will just adjust the name of the path so it can match with a node registered by addMapping.
     */
    public ErrorVisualizer addPathMapping(String path, String actualPath);

    /**
     * attachTo reads a FormValidator's violations; listenOn accepts any observable violation set.
     */
    void attachTo(FormValidator formValidator);
    void listenOn(ObservableSet<ConstraintViolation<?>> violations);
}

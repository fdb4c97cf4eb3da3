/*
 * Forwards every mapping, attach and listen call to each wrapped visualizer in the order given, so
 * several visualizers can be set up together as one. The methods return the composite itself
 * rather than a delegate's result, so chained calls keep reaching all delegates.
 */
package au.com.bravitro.trademax.client.support.validation;

import java.util.Arrays;
import java.util.List;

import javafx.beans.property.Property;
import javafx.collections.ObservableSet;
import javafx.scene.Node;

import javax.validation.ConstraintViolation;

public class CompositeErrorVisualizer implements ErrorVisualizer {

    private final List<ErrorVisualizer> errorVisualizers;

    public CompositeErrorVisualizer(ErrorVisualizer... errorVisualizers) {
        // Arrays.asList gives a fixed-size view of the varargs array; with no arguments every call
        // does nothing.
        this.errorVisualizers = Arrays.asList(errorVisualizers);
    }

    @Override
    public CompositeErrorVisualizer addMapping(Property<?> property, Node... nodes) {
        for (ErrorVisualizer errorVisualizer : errorVisualizers) {
            errorVisualizer.addMapping(property, nodes);
        }
        return this;
    }

    @Override
    public ErrorVisualizer addMapping(Property<?> property, String overriddenPath, Node... nodes) {
        for (ErrorVisualizer errorVisualizer : errorVisualizers) {
            errorVisualizer.addMapping(property, overriddenPath, nodes);
        }
        return this;
    }

    @Override
    public ErrorVisualizer addPathMapping(String fromPath, String toPath) {
        for (ErrorVisualizer errorVisualizer : errorVisualizers) {
            errorVisualizer.addPathMapping(fromPath, toPath);
        }
        return this;
    }

    @Override
    public void attachTo(FormValidator formValidator) {
        for (ErrorVisualizer errorVisualizer : errorVisualizers) {
            errorVisualizer.attachTo(formValidator);
        }

    }

    @Override
    public void listenOn(ObservableSet<ConstraintViolation<?>> violations) {
        for (ErrorVisualizer errorVisualizer : errorVisualizers) {
            errorVisualizer.listenOn(violations);
        }

    }

}

/*
 * Marks nodes with a style class while a constraint violation exists for the property path they
 * are mapped to. Violation paths are first redirected through the inherited path mappings, then
 * looked up in pathToNodesMapping. Additions set the style, and removals clear it only when no
 * remaining violation resolves to the same path. Editing a mapped property clears its nodes' style
 * at once, before the validator reports again. Styles follow validation only after attachTo or
 * listenOn has registered this object on the violation set.
 */
package au.com.bravitro.trademax.client.support.validation;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.Property;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.scene.Node;

import javax.validation.ConstraintViolation;

/**
 * This implementation is useful for providing a simple styleClass based mechanism for rendering validation errors. This
 * will do, in cases where ErrorInfoPopup is deemed not necessary.
 */
public class CssErrorVisualizer extends AbstractErrorVisualizer implements SetChangeListener<ConstraintViolation<?>> {

    /**
     * The style class name associated with validation errors.
     */
    private final String styleClass;

    /**
     * Keyed by the path after path mapping; a second addMapping for the same path replaces the
     * node list.
     */
    private final Map<String, List<Node>> pathToNodesMapping;

    public CssErrorVisualizer() {
        this("validation-error");
    }

    public CssErrorVisualizer(String styleClass) {
        this.styleClass = styleClass;
        pathToNodesMapping = Maps.newHashMap();
    }

    /**
     * Refer to {@link au.com.bravitro.trademax.client.support.validation.ErrorVisualizer#addMapping(javafx.beans.property.Property,
     * javafx.scene.Node...)}
     */
    @Override
    public CssErrorVisualizer addMapping(Property<?> property, Node... nodes) {
        return addMapping(property, property.getName(), nodes);
    }

    /**
     * Refer to {@link au.com.bravitro.trademax.client.support.validation.ErrorVisualizer#addMapping(javafx.beans.property.Property,
     * String, javafx.scene.Node...)}
     */
    @Override
    public CssErrorVisualizer addMapping(Property<?> property, final String overriddenPath, Node... nodes) {
        // Each call registers a further listener on the property, even when the path was mapped
        // before.
        pathToNodesMapping.put(overriddenPath, Arrays.asList(nodes));
        property.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                clearErrorStyle(overriddenPath);
            }
        });
        return this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void attachTo(FormValidator formValidator) {
        listenOn(formValidator.getViolations());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void listenOn(ObservableSet<ConstraintViolation<?>> violations) {
        violations.addListener(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onChanged(Change<? extends ConstraintViolation<?>> change) {
        if (change.wasAdded()) {
            ConstraintViolation<?> elementAdded = change.getElementAdded();
            String path = getActualPath(elementAdded.getPropertyPath().toString());
            setErrorStyle(path);
        }
        if (change.wasRemoved()) {
            ConstraintViolation<?> elementRemoved = change.getElementRemoved();
            String path = getActualPath(elementRemoved.getPropertyPath().toString());
            // getSet holds the set after the change, so with NotNull and Min violations both on
            // amount, removing one leaves the other and the style stays.
            if (change.getSet().stream().noneMatch(v -> path.equals(getActualPath(v.getPropertyPath().toString())))) {
                clearErrorStyle(path);
            }
        }
    }

    private void clearErrorStyle(String path) {
        // Paths with no mapped nodes are ignored.
        List<Node> nodes = pathToNodesMapping.get(path);
        if (nodes != null) {
            for (Node node : nodes) {
                node.getStyleClass().remove(styleClass);
            }
        }
    }

    private void setErrorStyle(String path) {
        List<Node> nodes = pathToNodesMapping.get(path);
        if (nodes != null) {
            for (Node node : nodes) {
                // Skipping a class already present keeps one entry per node, so the single remove
                // in clearErrorStyle takes it off.
                if (!node.getStyleClass().contains(styleClass)) {
                    node.getStyleClass().add(styleClass);
                }
            }
        }
    }

}

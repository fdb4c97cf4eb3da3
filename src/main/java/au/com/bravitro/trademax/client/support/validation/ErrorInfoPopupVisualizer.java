/*
 * Turns a set of constraint violations into error popups on form controls. Mappings record, for
 * each property path, which nodes show errors and on which side. When a violation is added to the
 * observed set, its message is shown through the popup of each node mapped to its path. When the
 * violation is removed, those popups are detached. Editing a mapped property also detaches its
 * popups at once, without waiting for the next validation.
 */
package au.com.bravitro.trademax.client.support.validation;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.property.Property;
import javafx.collections.ObservableSet;
import javafx.collections.SetChangeListener;
import javafx.geometry.Side;
import javafx.scene.Node;

import javax.validation.ConstraintViolation;

/**
 * Calling {@link #attachTo(FormValidator)} adds a listener to the violations of the FormValidator.
 * Whenever any properties are validated, the errors will trigger the ErrorInfoPopup to be shown on the target Node.
 */
public class ErrorInfoPopupVisualizer extends AbstractErrorVisualizer implements SetChangeListener<ConstraintViolation<?>> {

    /**
     * The key is the path string a violation resolves to after getActualPath; each node mapped to
     * it keeps its own popup, created on first use.
     */
    private final Map<String, List<NodeAndPopup>> pathToNodeMappings;
    private final Side defaultSide;

    public ErrorInfoPopupVisualizer(Side defaultSide) {
        this.defaultSide = defaultSide;
        this.pathToNodeMappings = Maps.newHashMap();
    }

    @Override
    public ErrorInfoPopupVisualizer addMapping(Property<?> property, Node... nodes) {
        // The property name becomes the lookup key, so it has to match the violation's property
        // path.
        return addMapping(property, property.getName(), nodes);
    }

    @Override
    public ErrorInfoPopupVisualizer addMapping(Property<?> property, String overriddenPath, Node... nodes) {
        return addMapping(property, overriddenPath, defaultSide, nodes);
    }

    public ErrorInfoPopupVisualizer addMapping(Property<?> property, Side side, Node... nodes) {
        return addMapping(property, property.getName(), side, nodes);
    }

    public ErrorInfoPopupVisualizer addMapping(final Property<?> property, final String overriddenPath, Side side, Node... nodes) {
        // With no nodes nothing is registered, but the property listener below is still added.
        for (Node node : nodes) {

            List<NodeAndPopup> nodeAndPopups = pathToNodeMappings.get(overriddenPath);
            if (nodeAndPopups == null) {
                nodeAndPopups = new ArrayList<>();
                pathToNodeMappings.put(overriddenPath, nodeAndPopups);
            }

            nodeAndPopups.add(new NodeAndPopup(node, side));
        }
        // Any change to the property hides the popups for overriddenPath at once, so a stale
        // message disappears as soon as the user edits the value; it shows again only when a new
        // violation is added.
        property.addListener(new InvalidationListener() {
            @Override
            public void invalidated(Observable observable) {
                detachPopups(overriddenPath);
            }
        });

        return this;
    }


    @Override
    public void attachTo(FormValidator formValidator) {
        listenOn(formValidator.getViolations());
    }

    @Override
    public void listenOn(ObservableSet<ConstraintViolation<?>> violations) {
        // Only violations added or removed after this call are handled; violations already in the
        // set get no popup until they are added again.
        violations.addListener(this);
    }

    @Override
    public void onChanged(javafx.collections.SetChangeListener.Change<? extends ConstraintViolation<?>> change) {
        // A set change carries one added or one removed element. Both branches pass the
        // violation's path through getActualPath before looking up mappings.
        if (change.wasAdded()) {

            ConstraintViolation<?> elementAdded = change.getElementAdded();
            String path = getActualPath(elementAdded.getPropertyPath().toString());
            attachPopups(elementAdded, path);

        }
        if (change.wasRemoved()) {

            ConstraintViolation<?> elementRemoved = change.getElementRemoved();
            String path = getActualPath(elementRemoved.getPropertyPath().toString());
            // Detaches every popup under the path, even if another violation with the same path is
            // still in the set.
            detachPopups(path);
        }

    }

    private void attachPopups(ConstraintViolation<?> elementAdded, String path) {
        List<NodeAndPopup> nodeAndPopups = pathToNodeMappings.get(path);

        if (nodeAndPopups != null) {
            for (NodeAndPopup nodeAndPopup : nodeAndPopups) {
                // The popup is created on the first violation and reused afterwards; attachTo
                // replaces its message, so with several violations on one path the last one added
                // is shown.
                if (nodeAndPopup.getErrorInfoPopup() == null) {
                    nodeAndPopup.setErrorInfoPopup(new ErrorInfoPopup(nodeAndPopup.getSide()));
                }
                nodeAndPopup.getErrorInfoPopup().attachTo(nodeAndPopup.getNode(), elementAdded.getMessage());
            }
        }
    }

    private void detachPopups(String path) {
        List<NodeAndPopup> nodeAndPopups = pathToNodeMappings.get(path);

        if (nodeAndPopups != null) {
            for (NodeAndPopup nodeAndPopup : nodeAndPopups) {
                if (nodeAndPopup.getErrorInfoPopup() != null) {
                    nodeAndPopup.getErrorInfoPopup().detach();
                }
            }
        }
    }

    /**
     * Pairs a target node with its popup side; the popup field stays null until a violation first
     * reaches this node.
     */
    private class NodeAndPopup {
        private final Node node;
        private final Side side;
        private ErrorInfoPopup errorInfoPopup;

        private NodeAndPopup(Node node, Side side) {
            this.node = node;
            this.side = side;
        }

        public Node getNode() {
            return node;
        }

        public Side getSide() {
            return side;
        }

        private ErrorInfoPopup getErrorInfoPopup() {
            return errorInfoPopup;
        }

        private void setErrorInfoPopup(ErrorInfoPopup errorInfoPopup) {
            this.errorInfoPopup = errorInfoPopup;
        }
    }


}

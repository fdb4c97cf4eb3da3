/*
 * Turns value changes into style-class edits on a node. A subclass implements
 * processStylesForChange. The constructor calls it once with a null old value and the current
 * value, and it runs again on each later change.
 */
package au.com.bravitro.trademax.client.support.bind;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.Node;

/**
 * Translates a value change into a styleClass change
 */
public abstract class StyleManager<T> implements ChangeListener<T> {

    private final Node targetNode;
    private final ObservableValue<T> observableValue;
    private final WeakChangeListener<T> changeListener;

    public StyleManager(Node targetNode, ObservableValue<T> observableValue) {
        this.targetNode = targetNode;
        this.observableValue = observableValue;
        // The observed value reaches this manager only through the weak wrapper. The caller must
        // keep the manager reachable, or style updates stop once it is garbage collected.
        this.changeListener = new WeakChangeListener<>(this);
        observableValue.addListener(changeListener);

        processStylesForChange(targetNode.getStyleClass(), null, observableValue.getValue());
    }

    @Override
    public void changed(ObservableValue<? extends T> observableValue, T oldValue, T newValue) {
        this.processStylesForChange(targetNode.getStyleClass(), oldValue, newValue);
    }

    public void dispose() {
        // Removes the same wrapper instance that was added, since that wrapper, not this object,
        // is what the observable holds.
        observableValue.removeListener(changeListener);
    }

    protected abstract void processStylesForChange(ObservableList<String> styleClasses, T oldValue, T newValue);
}

/*
 * Object property that also notifies listeners when null is set over an existing null, a case
 * where the base property stays silent because the value did not change. Every other assignment
 * behaves exactly as in the base class, including throwing when the property is bound, in which
 * case nothing is fired.
 */
package au.com.bravitro.trademax.client.support.property;

import javafx.beans.property.SimpleObjectProperty;

public class SimpleObjectPropertyAlwaysFireNull<T> extends SimpleObjectProperty<T> {

    public SimpleObjectPropertyAlwaysFireNull() {
    }

    public SimpleObjectPropertyAlwaysFireNull(final Object bean, final String name) {
        super(bean, name);
    }

    public SimpleObjectPropertyAlwaysFireNull(final Object bean, final String name, final T initialValue) {
        super(bean, name, initialValue);
    }

    public SimpleObjectPropertyAlwaysFireNull(final T initialValue) {
        super(initialValue);
    }

    @Override
    public void setValue(final T newValue) {
        final T oldValue = getValue();
        // Calls super.set rather than super.setValue, because the inherited setValue forwards to
        // set, which is overridden here and would run the null check and fire a second time.
        super.set(newValue);
        if(oldValue == null && newValue == null) {
            // fire a value changed events.
            fireValueChangedEvent();
        }
    }

    @Override
    public void set(final T newValue) {
        final T oldValue = get();
        super.set(newValue);
        if(oldValue == null && newValue == null) {
            // fire a value changed events.
            fireValueChangedEvent();
        }
    }
}

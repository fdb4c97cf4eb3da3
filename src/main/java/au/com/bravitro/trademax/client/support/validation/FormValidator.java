/*
 * Binds UI properties to a form object's properties and validates that object with Bean
 * Validation, publishing the results in an observable set that visualizers listen to. Bindings
 * that go through a StringConverter catch conversion failures and store them separately as
 * conversion violations, keyed by the form property's name. validate reports those instead of
 * running the validator, so a value that could not be parsed blocks the bean checks. Each bind
 * call is recorded so that unbind can remove them all, and clear empties both violation sets.
 */
package au.com.bravitro.trademax.client.support.validation;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javafx.beans.binding.Bindings;
import javafx.beans.property.Property;
import javafx.collections.FXCollections;
import javafx.collections.ObservableSet;
import javafx.util.StringConverter;

import javax.validation.ConstraintViolation;
import javax.validation.Path;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;
import javax.validation.metadata.ConstraintDescriptor;

import org.hibernate.validator.engine.PathImpl;

public class FormValidator<T> {
    private T formObject;
    private Validator validator;

    /**
     * Conversion failures from converter bindings stay here until the same property converts
     * successfully or clear is called; they reach violations only when validate runs.
     */
    private Set<ConstraintViolation<T>> conversionViolations = new HashSet<ConstraintViolation<T>>();
    /**
     * Observable so visualizers can react to each add and remove; every validate call rebuilds it.
     */
    private ObservableSet<ConstraintViolation<T>> violations = FXCollections.observableSet(new HashSet<ConstraintViolation<T>>());

    /**
     * Every bound pair, kept so that unbind can undo the bindings.
     */
    private List<Binding> bindings = new ArrayList<Binding>();

    public FormValidator(ValidatorFactory validatorFactory, T formObject) {
        this.formObject = formObject;
        validator = validatorFactory.getValidator();
    }

    public ObservableSet<ConstraintViolation<T>> getViolations() {
        return violations;
    }

    /**
     * Bi-directionally binds the properties.
     *
     * @return this, so you can chain calls.
     */
    public <X> FormValidator<T> bindBidirectional(Property<X> uiProperty, Property<X> formObjectProperty) {
        // The form property's name is the path under which conversion failures are stored and by
        // which visualizers match violations, so a null or empty name is rejected with a
        // NullPointerException.
        Preconditions.checkNotNull(Strings.emptyToNull(formObjectProperty.getName()), "The property of the form object must have a unique name within the form. use new Property(bean,\"name\") ");
        Bindings.bindBidirectional(uiProperty, formObjectProperty);
        bindings.add(new Binding(uiProperty, formObjectProperty));
        return this;
    }

    /**
     * Bi-directionally binds the properties using the StringConverter.
     *
     * @return this, so you can chain calls.
     */
    public <X> FormValidator<T> bindBidirectional(Property<String> uiProperty, final Property<X> formObjectProperty, final StringConverter<X> converter) {
        return bindBidirectional(uiProperty, formObjectProperty, converter, null);
    }

    /**
     * Bi-directionally binds the properties using the StringConverter.
     *
     * @param overridenMessage   Message to override the exception message from the StringConverter
     * @return this, so you can chain calls.
     */
    public <X> FormValidator<T> bindBidirectional(Property<String> uiProperty, final Property<X> formObjectProperty, final StringConverter<X> converter, final String overridenMessage) {
        Preconditions.checkNotNull(Strings.emptyToNull(formObjectProperty.getName()), "The property of the form object must have a unique name within the form. use new Property(bean,\"name\") ");
        // The converter is wrapped so that a failed parse is recorded instead of reaching the
        // binding; the wrapper then returns null, which becomes the form property's value.
        Bindings.bindBidirectional(uiProperty, formObjectProperty, new StringConverter<X>() {
            @Override
            public String toString(X object) {
                return converter.toString(object);
            }

            @Override
            public X fromString(String string) {
                try {

                    X x = converter.fromString(string);
                    // A good parse removes any earlier failure recorded for this property, so
                    // correcting the input clears that error on the next validate.
                    clearConversionValidation(formObjectProperty.getName());
                    return x;
                } catch (Exception e) {
                    // Example: typing "abc" into a field bound with a number converter makes
                    // fromString throw. The recorded violation carries overridenMessage, or the
                    // exception's message when that is null, with "abc" as its invalid value.
                    String message = overridenMessage != null ? overridenMessage : e.getMessage();
                    // If a failure for this property is already recorded, this add leaves the set
                    // unchanged, because equality looks only at bean and property name; the first
                    // message and value are kept.
                    conversionViolations.add(new ConversionConstraintViolation<T>(formObject, formObjectProperty.getName(), message, string));
                    return null;
                }
            }
        });
        bindings.add(new Binding(uiProperty, formObjectProperty));
        return this;
    }

    public <X> FormValidator<T> bindBidirectionalToString(Property<X> uiProperty, final Property<String> formObjectProperty, final StringConverter<X> converter) {
        return bindBidirectionalToString(uiProperty, formObjectProperty, converter, null);
    }

    public <X> FormValidator<T> bindBidirectionalToString(Property<X> uiProperty, final Property<String> formObjectProperty, final StringConverter<X> converter, final String overridenMessage) {
        Preconditions.checkNotNull(Strings.emptyToNull(formObjectProperty.getName()), "The property of the form object must have a unique name within the form. use new Property(bean,\"name\") ");
        // The roles are reversed here: the form property holds the string and the UI property
        // holds the typed value. The converter's fromString parses the form's text into the UI
        // value, and failures are still recorded under the form property's name.
        Bindings.bindBidirectional(formObjectProperty, uiProperty, new StringConverter<X>() {
            @Override
            public String toString(X object) {
                return converter.toString(object);
            }

            @Override
            public X fromString(String string) {
                try {

                    X x = converter.fromString(string);
                    clearConversionValidation(formObjectProperty.getName());
                    return x;
                } catch (Exception e) {
                    String message = overridenMessage != null ? overridenMessage : e.getMessage();
                    conversionViolations.add(new ConversionConstraintViolation<T>(formObject, formObjectProperty.getName(), message, string));
                    return null;
                }
            }
        });
        bindings.add(new Binding(uiProperty, formObjectProperty));
        return this;
    }

    public void unbind() {
        for (Binding binding : bindings) {
            binding.unbindBidirectional();
        }
        // Clearing the list means a second unbind call does nothing.
        bindings.clear();
    }

    public void clear() {
        conversionViolations.clear();
        // Clearing the observable set notifies its listeners of each removal, which lets
        // visualizers take down their popups.
        violations.clear();
    }

    /**
     * Clears any previous violations and then executes the validator against the form object.
     *
     * @param groups validation groups
     * @return True if there are no violations.
     */
    public boolean validate(Class<?>... groups) {
        // Listeners see every old violation removed before the new ones are added, even when the
        // same violations come back.
        violations.clear();

        // Conversion failures take precedence: while any exist the bean validator is not run at
        // all, and the caller gets only those violations and false.
        if (conversionViolations.size() > 0) {
            violations.addAll(conversionViolations);
            return false;
        }
        // When no groups are given, Bean Validation checks the Default group.
        Set<ConstraintViolation<T>> constraintViolations = validator.validate(formObject, groups);
        violations.addAll(constraintViolations);
        if (constraintViolations.size() == 0) {
            return true;
        } else {
            return false;
        }
    }

    private void clearConversionValidation(String propertyName) {
        Iterator<ConstraintViolation<T>> iter = conversionViolations.iterator();
        while (iter.hasNext()) {
            ConstraintViolation<T> violation = iter.next();

            // Compares against the path string, which for a conversion violation is the property
            // name rebuilt by PathImpl. The loop can stop at the first match because equality on
            // bean and property keeps at most one entry per property here.
            if (propertyName.equals(violation.getPropertyPath().toString())) {
                iter.remove();
                break;
            }
        }

    }

    /**
     * Remembers one bound pair so unbind can undo that binding later.
     */
    private class Binding {
        private final Property<?> uiProperty;
        private final Property<?> formObjectProperty;

        private Binding(Property<?> uiProperty, Property<?> formObjectProperty) {
            this.uiProperty = uiProperty;
            this.formObjectProperty = formObjectProperty;
        }

        private void unbindBidirectional() {
            Bindings.unbindBidirectional(uiProperty, formObjectProperty);
        }
    }

    /**
     * Lets conversion failures sit in the same set as the validator's own violations. The message
     * and the message template are the same text, the root and leaf bean are both the form object,
     * and the path is built from the property name on each call.
     */
    private class ConversionConstraintViolation<T> implements ConstraintViolation<T> {
        private final T bean;
        private final String property;
        private final String message;
        private final Object invalidValue;

        private ConversionConstraintViolation(T bean, String property, String message, Object invalidValue) {
            this.bean = bean;
            this.property = property;
            this.message = message;
            this.invalidValue = invalidValue;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getMessageTemplate() {
            return message;
        }

        @Override
        public T getRootBean() {
            return bean;
        }

        @Override
        public Class<T> getRootBeanClass() {
            return (Class<T>) bean.getClass();
        }

        @Override
        public Object getLeafBean() {
            return bean;
        }

        @Override
        public Path getPropertyPath() {
            return PathImpl.createPathFromString(property);
        }

        @Override
        public Object getInvalidValue() {
            return invalidValue;
        }

        @Override
        public ConstraintDescriptor<?> getConstraintDescriptor() {
            throw new UnsupportedOperationException("Not implemented");
        }

        /**
         * Equality and hash use only bean and property, not message or invalid value, so the set
         * holds one failure per property of a given form object.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            ConversionConstraintViolation that = (ConversionConstraintViolation) o;

            if (!bean.equals(that.bean)) return false;
            if (!property.equals(that.property)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            int result = bean.hashCode();
            result = 31 * result + property.hashCode();
            return result;
        }

        @Override
        public String toString() {
            return "ConversionConstraintViolation{" +
                    "bean=" + bean +
                    ", property='" + property + '\'' +
                    ", message='" + message + '\'' +
                    ", invalidValue=" + invalidValue +
                    '}';
        }
    }

}

/*
 * Fails a JavaFX property only when the value it holds is null.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import javafx.beans.property.Property;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.NotNull;

public class NotNullValidatorForProperty implements ConstraintValidator<NotNull, Property<?>> {
  @Override
  public void initialize(NotNull constraintAnnotation) {}

  @Override
  public boolean isValid(Property<?> value, ConstraintValidatorContext constraintValidatorContext) {
    // The property object itself must be non-null; otherwise getValue throws.
    if (value.getValue() == null) {
      return false;
    }
    return true;
  }
}

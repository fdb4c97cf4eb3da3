/*
 * Enforces the standard Max constraint on a JavaFX property holding any Number. An empty value
 * passes. BigDecimal and BigInteger values are compared exactly against max. Every other Number
 * type is compared through its longValue.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.beans.property.Property;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Max;

public class MaxValidatorForNumberProperty implements ConstraintValidator<Max, Property<? extends Number>> {
  /**
   * Set from the annotation in initialize and used as an inclusive upper bound.
   */
  private long max;

  @Override
  public void initialize(Max constraintAnnotation) {
    this.max = constraintAnnotation.value();
  }

  @Override
  public boolean isValid(Property<? extends Number> property, ConstraintValidatorContext context) {
    // The property itself must be non-null, or getValue throws a NullPointerException.
    if (property.getValue() == null) {
      return true;
    }
    // BigDecimal compareTo ignores scale, so 5.00 against max 5 is equal and passes.
    if (property.getValue() instanceof BigDecimal) {
      if (((BigDecimal) property.getValue()).compareTo(BigDecimal.valueOf(max)) <= 0) {
        return true;
      }
      return false;
    }
    if (property.getValue() instanceof BigInteger) {
      if (((BigInteger) property.getValue()).compareTo(BigInteger.valueOf(max)) <= 0) {
        return true;
      }
      return false;
    }
    // longValue drops any fraction. For example, a Double 5.7 against max 5 compares as 5 and
    // passes.
    if (property.getValue().longValue() <= max) {
      return true;
    }
    return false;
  }
}

/*
 * Enforces the standard Min constraint on a JavaFX property holding any Number, with min
 * inclusive. An empty value passes. BigDecimal and BigInteger values are compared exactly. Other
 * Number types are compared via longValue.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import java.math.BigDecimal;
import java.math.BigInteger;

import javafx.beans.property.Property;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Min;

public class MinValidatorForNumberProperty implements ConstraintValidator<Min, Property<? extends Number>> {
  /**
   * Copied from the annotation in initialize and used as an inclusive lower bound.
   */
  private long min;

  @Override
  public void initialize(Min constraintAnnotation) {
    this.min = constraintAnnotation.value();
  }

  @Override
  public boolean isValid(Property<? extends Number> property, ConstraintValidatorContext context) {
    // A null property, unlike a null value, causes a NullPointerException here.
    if (property.getValue() == null) {
      return true;
    }
    if (property.getValue() instanceof BigDecimal) {
      // Exact comparison keeps fractions. For example, 4.5 against min 5 fails.
      if (((BigDecimal) property.getValue()).compareTo(BigDecimal.valueOf(min)) >= 0) {
        return true;
      }
      return false;
    }
    if (property.getValue() instanceof BigInteger) {
      if (((BigInteger) property.getValue()).compareTo(BigInteger.valueOf(min)) >= 0) {
        return true;
      }
      return false;
    }
    // longValue drops any fraction. For example, a Double 4.5 against min 4 compares as 4 and
    // passes.
    if (property.getValue().longValue() >= min) {
      return true;
    }
    return false;
  }
}

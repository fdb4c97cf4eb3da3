/*
 * Rejects a string property whose text is empty or only whitespace, while letting a null value
 * pass.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import javafx.beans.property.StringProperty;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.hibernate.validator.constraints.NotBlank;

public class NotBlankValidatorForPropertyString implements ConstraintValidator<NotBlank, StringProperty> {
  @Override
  public void initialize(NotBlank constraintAnnotation) {
  }

  @Override
  public boolean isValid(StringProperty value, ConstraintValidatorContext context) {
    // trim removes leading and trailing characters at or below space. So "  " trims to length 0
    // and fails, while " a " passes.
    if (value.get() == null || value.get().trim().length() > 0) {
      return true;
    }
    return false;
  }
}

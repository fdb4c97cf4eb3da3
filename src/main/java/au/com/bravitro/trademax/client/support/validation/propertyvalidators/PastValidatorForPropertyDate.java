/*
 * Accepts a Date property only if its value is strictly before the current instant, with no
 * truncation to whole days. "Now" comes from TimeProviderAspect, given a closure whose fallback is
 * currentDate. The static join-point part used for this is created once when the class loads.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;

import java.util.Date;

import javafx.beans.property.ObjectProperty;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.constraints.Past;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class PastValidatorForPropertyDate implements ConstraintValidator<Past, ObjectProperty<Date>> {
  /**
   * Initialised by the static block and shared by every instance and call.
   */
  private static JoinPoint.StaticPart nowStaticPart;

  static {
    initStaticParts();
  }

  @Override
  public void initialize(Past constraintAnnotation) {}

  @Override
  public boolean isValid(ObjectProperty<Date> property, ConstraintValidatorContext constraintValidatorContext) {
    // An empty property passes; only a set date is compared.
    if (property.getValue() != null) {
      Date date = property.getValue();
      // "now" is taken through the aspect so that it reflects the server time offset
      JoinPoint joinPoint = Factory.makeJP(nowStaticPart, this, null);
      TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
      Date now = (Date) aspect.serverTimeOffsetDate(
          new PastValidatorForPropertyDate$AjcClosure1(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096));
      // The test is strictly before to the millisecond. A value equal to now fails, and so does
      // any later time today.
      if (!date.before(now)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Used only by the closure. It returns the local clock time and ignores its arguments.
   */
  static final Date currentDate(PastValidatorForPropertyDate validator, JoinPoint joinPoint) {
    return new Date();
  }

  private static void initStaticParts() {
    Factory factory = new Factory("PastValidatorForPropertyDate.java", PastValidatorForPropertyDate.class);
    nowStaticPart = factory.makeSJP("constructor-call", factory.makeConstructorSig("1", "java.util.Date", "", "", ""),
        21);
  }
}

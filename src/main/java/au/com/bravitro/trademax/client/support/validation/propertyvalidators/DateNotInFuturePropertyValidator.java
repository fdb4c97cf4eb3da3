/*
 * Accepts a JavaFX Date property whose day is not later than the current day, comparing whole days
 * rather than instants. isValid truncates both the value and "now" to the start of their days. It
 * gets "now" from TimeProviderAspect by handing it a closure that can fall back to currentDate.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;
import au.com.bravitro.trademax.client.support.date.DateUtil;
import au.com.bravitro.trademax.client.support.validation.DateNotInFuture;

import java.util.Date;

import javafx.beans.property.Property;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DateNotInFuturePropertyValidator implements ConstraintValidator<DateNotInFuture, Property<Date>> {
  /**
   * Built once in the static initialiser and shared by all instances; every isValid call wraps it
   * in a fresh join point.
   */
  private static JoinPoint.StaticPart nowStaticPart;

  static {
    initStaticParts();
  }

  @Override
  public void initialize(DateNotInFuture constraintAnnotation) {}

  @Override
  public boolean isValid(Property<Date> object, ConstraintValidatorContext constraintValidatorContext) {
    // An empty property passes, so only a set date is checked.
    if (object.getValue() != null) {
      Date date = DateUtil.startOfDay(object.getValue());
      // "now" is taken through the aspect so that it reflects the server time offset
      JoinPoint joinPoint = Factory.makeJP(nowStaticPart, this, null);
      TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
      // The test is strictly after, so any time today passes. For example, 9pm today truncates to
      // today's start, which equals now's start and is valid. 1am tomorrow truncates to tomorrow's
      // start, which is after it and fails.
      if (date.after(DateUtil.startOfDay((Date) aspect.serverTimeOffsetDate(
          new DateNotInFuturePropertyValidator$AjcClosure1(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096))))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Reached only through the closure's run. It ignores both arguments and returns the local clock
   * time.
   */
  static final Date currentDate(DateNotInFuturePropertyValidator validator, JoinPoint joinPoint) {
    return new Date();
  }

  private static void initStaticParts() {
    Factory factory = new Factory("DateNotInFuturePropertyValidator.java", DateNotInFuturePropertyValidator.class);
    // Must run before any isValid call, since makeJP needs this static part. The static block
    // guarantees that.
    nowStaticPart = factory.makeSJP("constructor-call", factory.makeConstructorSig("1", "java.util.Date", "", "", ""),
        22);
  }
}

/*
 * Accepts a plain Date that falls on or before the current day. isValid truncates the date and
 * "now" to the start of their days. It obtains "now" from TimeProviderAspect through a closure
 * whose fallback is currentDate. The static join-point part is prepared once at class load and
 * reused by every call.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;
import au.com.bravitro.trademax.client.support.date.DateUtil;
import au.com.bravitro.trademax.client.support.validation.DateNotInFuture;

import java.util.Date;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class DateNotInFutureValidator implements ConstraintValidator<DateNotInFuture, Date> {
  /**
   * Set by the static initialiser and read by every isValid call, so it is shared across
   * instances.
   */
  private static JoinPoint.StaticPart nowStaticPart;

  static {
    initStaticParts();
  }

  @Override
  public void initialize(DateNotInFuture constraintAnnotation) {}

  @Override
  public boolean isValid(Date date, ConstraintValidatorContext constraintContext) {
    // A null date is treated as valid; pair with NotNull to require a value.
    if (date != null) {
      // Dropping the time of day makes the comparison day-based. For example, 11:59pm today and
      // 00:00 today compare the same.
      date = DateUtil.startOfDay(date);
      // "now" is taken through the aspect so that it reflects the server time offset
      JoinPoint joinPoint = Factory.makeJP(nowStaticPart, this, null);
      TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
      // Only a day strictly after today fails. A value equal to today's start is not after it and
      // passes.
      if (date.after(DateUtil.startOfDay((Date) aspect.serverTimeOffsetDate(
          new DateNotInFutureValidator$AjcClosure1(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096))))) {
        return false;
      }
    }
    return true;
  }

  /**
   * Called only from the closure. It returns the local clock time, whatever the arguments are.
   */
  static final Date currentDate(DateNotInFutureValidator validator, JoinPoint joinPoint) {
    return new Date();
  }

  private static void initStaticParts() {
    Factory factory = new Factory("DateNotInFutureValidator.java", DateNotInFutureValidator.class);
    nowStaticPart = factory.makeSJP("constructor-call", factory.makeConstructorSig("1", "java.util.Date", "", "", ""),
        21);
  }
}

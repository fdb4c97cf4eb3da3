/*
 * Checks that a DateRange spans no more than the annotation's maximum number of days. A null range
 * or a range missing either end passes. The length is taken as whole days of elapsed milliseconds.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import au.com.bravitro.trademax.client.support.daterange.DateRange;
import au.com.bravitro.trademax.client.support.validation.DateRangeMax;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

public class DateRangeMaxValidator implements ConstraintValidator<DateRangeMax, DateRange> {
  private static final long MS_IN_DAY = TimeUnit.DAYS.toMillis(1);
  /**
   * Copied from the annotation in initialize, which must run before isValid.
   */
  private int max;

  @Override
  public void initialize(final DateRangeMax maxSize) {
    this.max = maxSize.max();
  }

  @Override
  public boolean isValid(DateRange value, ConstraintValidatorContext constraintValidatorContext) {
    if (value == null) {
      return true;
    }
    final Date from = value.getFrom();
    final Date to = value.getTo();
    if (from != null && to != null) {
      final long rangeInMS = to.getTime() - from.getTime();
      // Integer division drops partial days. For example, from Monday 00:00 to Wednesday 12:00 is
      // 2.5 days, which becomes 2, so max 2 passes. When to precedes from, the count is negative
      // and passes.
      final int rangeInDays = (int) (rangeInMS / MS_IN_DAY);
      return max >= rangeInDays;
    }
    return true;
  }
}

/*
 * An AspectJ around closure through which the time aspect can proceed to the validator's own
 * current-date call.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DateNotInFuturePropertyValidator$AjcClosure1 extends AroundClosure {
  public DateNotInFuturePropertyValidator$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // Slot 0 holds the validator and slot 1 the join point, in the order isValid builds the array.
    return DateNotInFuturePropertyValidator.currentDate((DateNotInFuturePropertyValidator) state[0],
        (JoinPoint) state[1]);
  }
}

/*
 * An AspectJ around closure that lets the time aspect proceed to DateNotInFutureValidator's
 * current-date call.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DateNotInFutureValidator$AjcClosure1 extends AroundClosure {
  public DateNotInFutureValidator$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The array built in isValid puts the validator first and the join point second.
    return DateNotInFutureValidator.currentDate((DateNotInFutureValidator) state[0], (JoinPoint) state[1]);
  }
}

/*
 * An AspectJ around closure giving the time aspect a way to proceed to
 * PastValidatorForPropertyDate's current-date call.
 */
package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PastValidatorForPropertyDate$AjcClosure1 extends AroundClosure {
  public PastValidatorForPropertyDate$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] args) {
    Object[] state = super.state;
    // The state array comes from isValid, with the validator at index 0 and the join point at
    // index 1.
    return PastValidatorForPropertyDate.currentDate((PastValidatorForPropertyDate) state[0], (JoinPoint) state[1]);
  }
}

package au.com.bravitro.trademax.client.support.validation.propertyvalidators;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class PastValidatorForPropertyDate$AjcClosure1 extends AroundClosure {
  public PastValidatorForPropertyDate$AjcClosure1(Object[] state) {
    super(state);
  }

  @Override
  public Object run(Object[] state) {
    Object[] args = super.state;
    return PastValidatorForPropertyDate.currentDate((PastValidatorForPropertyDate) args[0], (JoinPoint) args[1]);
  }
}

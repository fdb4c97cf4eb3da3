/*
 * Around-closure that DelayedUnsubscribeManager hands to TimeProviderAspect. Running it takes the
 * manager and join point out of its state array and returns the plain System.currentTimeMillis()
 * result boxed as a Long.
 */
package au.com.bravitro.trademax.client.support.subscription;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class CurrentTimeClosure
  extends AroundClosure
{
  public CurrentTimeClosure(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] closureState = this.state;
    return Conversions.longObject(DelayedUnsubscribeManager.currentTimeMillisAroundBody((DelayedUnsubscribeManager)closureState[0], (JoinPoint)closureState[1]));
  }
}

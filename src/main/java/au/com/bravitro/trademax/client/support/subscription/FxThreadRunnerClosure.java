/*
 * Around-closure that FxThreadRunner hands to TimeProviderAspect. Running it unpacks the runner
 * and join point from its state and returns System.currentTimeMillis() boxed as a Long.
 */
package au.com.bravitro.trademax.client.support.subscription;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class FxThreadRunnerClosure
  extends AroundClosure
{
  public FxThreadRunnerClosure(Object[] state)
  {
    super(state);
  }
  
  public Object run(Object[] args)
  {
    Object[] closureState = this.state;
    return Conversions.longObject(FxThreadRunner.currentTimeMillisAroundBody((FxThreadRunner)closureState[0], (JoinPoint)closureState[1]));
  }
}

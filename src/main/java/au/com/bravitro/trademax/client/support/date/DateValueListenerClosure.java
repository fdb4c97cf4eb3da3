/*
 * Carries the listener and join point as closure state, so the aspect's advice can produce the
 * GregorianCalendar by calling run.
 */
package au.com.bravitro.trademax.client.support.date;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class DateValueListenerClosure extends AroundClosure {

    public DateValueListenerClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        return DateValueListener.newGregorianCalendar((DateValueListener) state[0], (JoinPoint) state[1]);
    }

}

/*
 * Turns each change of the owner's date into a Calendar and stores it in the owner's calendar
 * property. The Calendar comes from TimeProviderAspect's serverTimeOffsetGregorian. That method is
 * handed a closure whose run calls newGregorianCalendar, and a join point built from the
 * constructor-call static part that the static block prepares once for the class.
 */
package au.com.bravitro.trademax.client.support.date;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

class DateValueListener implements ChangeListener<Date> {
    
    final DateTextField owner;

    DateValueListener(DateTextField owner) {
        this.owner = owner;
    }

    @Override
    public void changed(ObservableValue<? extends Date> observable, Date oldValue, Date newValue) {
        if (owner.updating)
            return;
        // Set before the calendar is written, so the owner's calendar listener ignores the change
        // this write causes.
        owner.updating = true;
        
        Calendar calendar = null;
        if (newValue != null) {
            // The calendar is created through the time provider aspect, which applies the server time offset
            JoinPoint joinPoint = Factory.makeJP(gregorianCalendarStaticPart, this, null);
            TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
            calendar = (Calendar) aspect.serverTimeOffsetGregorian(
                    new DateValueListenerClosure(new Object[] {this, joinPoint}).linkClosureAndJoinPoint(4096));
            // The new calendar takes the date's instant, and then the owner's time behaviour
            // adjusts it.
            calendar.setTime(newValue);
            owner.timeBehaviour.applyToCalendar(calendar);
        }
        
        // A null date reaches here with the calendar still null, so the field is cleared.
        owner.calendarProperty().setValue(calendar);
        owner.updating = false;
    }
    
    private static JoinPoint.StaticPart gregorianCalendarStaticPart;
    static final GregorianCalendar newGregorianCalendar(DateValueListener listener, JoinPoint joinPoint) {
        return new GregorianCalendar();
    }
    
    static {
        Factory factory = new Factory("DateTextField.java", DateValueListener.class);
        gregorianCalendarStaticPart = factory.makeSJP("constructor-call",
                factory.makeConstructorSig(
                        "1",
                        "java.util.GregorianCalendar",
                        "",
                        "",
                        "") ,
               39);
    }
    
}

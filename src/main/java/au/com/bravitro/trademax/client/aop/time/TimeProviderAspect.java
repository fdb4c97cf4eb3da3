package au.com.bravitro.trademax.client.aop.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.aspectj.lang.ProceedingJoinPoint;

/**
 * Shifts the client's current time by the offset of the server clock.
 *
 * The callers are already woven: they hand each advice the join point of the original call
 * ({@code System.currentTimeMillis()}, {@code new Date()}, {@code Calendar.getInstance()},
 * {@code new GregorianCalendar()}), which the advice proceeds and shifts by the offset.
 */
public class TimeProviderAspect {

    /**
     * One shared instance, returned by aspectOf, so an offset set once applies to every advised
     * call.
     */
    private static final TimeProviderAspect INSTANCE = new TimeProviderAspect();

    /**
     * Volatile so an offset set on one thread is seen by advice running on any other. It is 0
     * until set, which leaves times unshifted.
     */
    private volatile long serverTimeOffset;

    public static TimeProviderAspect aspectOf() {
        return INSTANCE;
    }

    /**
     * @param serverTimeOffset milliseconds the server clock is ahead of the client clock
     */
    public void setServerTimeOffset(long serverTimeOffset) {
        this.serverTimeOffset = serverTimeOffset;
    }

    public Object serverTimeOffsetMillis(ProceedingJoinPoint joinPoint) {
        // Example: the original call returns 1000 and the offset is 250, so the caller gets 1250.
        return (Long) proceed(joinPoint) + serverTimeOffset;
    }

    public Object serverTimeOffsetDate(ProceedingJoinPoint joinPoint) {
        Date date = (Date) proceed(joinPoint);
        // The Date is shifted in place and the same instance is returned.
        date.setTime(date.getTime() + serverTimeOffset);
        return date;
    }

    public Object serverTimeOffsetCalendar(ProceedingJoinPoint joinPoint) {
        Calendar calendar = (Calendar) proceed(joinPoint);
        // Shifting by milliseconds keeps the calendar's time zone and changes only the instant.
        calendar.setTimeInMillis(calendar.getTimeInMillis() + serverTimeOffset);
        return calendar;
    }

    public Object serverTimeOffsetGregorian(ProceedingJoinPoint joinPoint) {
        GregorianCalendar calendar = (GregorianCalendar) proceed(joinPoint);
        calendar.setTimeInMillis(calendar.getTimeInMillis() + serverTimeOffset);
        return calendar;
    }

    /**
     * Unchecked throwables pass through unchanged. A checked Throwable is wrapped in
     * IllegalStateException, so the advice methods need no throws clause.
     */
    private static Object proceed(ProceedingJoinPoint joinPoint) {
        try {
            return joinPoint.proceed();
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable t) {
            throw new IllegalStateException(t);
        }
    }
}

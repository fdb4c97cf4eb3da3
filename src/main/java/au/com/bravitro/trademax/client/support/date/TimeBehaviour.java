/*
 * Sets a date's time of day to its first or last millisecond, or keeps it: adjustTimeOfDate copies
 * the date into a default-zone Calendar, and applyToCalendar overwrites the hour, minute, second
 * and millisecond fields in place.
 */
package au.com.bravitro.trademax.client.support.date;

import java.util.Calendar;
import java.util.Date;

/**
 * How a date entered by the user has its time of day set.
 */
public enum TimeBehaviour {
    UNCHANGED,
    START_OF_DAY,
    END_OF_DAY;

    public Date adjustTimeOfDate(Date date) {
        // A null date comes back as null for every constant.
        if (this == UNCHANGED || date == null) {
            return date;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        applyToCalendar(calendar);
        return calendar.getTime();
    }

    public void applyToCalendar(Calendar calendar) {
        if (this == UNCHANGED) {
            return;
        }
        boolean start = this == START_OF_DAY;
        calendar.set(Calendar.HOUR_OF_DAY, start ? 0 : 23);
        calendar.set(Calendar.MINUTE, start ? 0 : 59);
        calendar.set(Calendar.SECOND, start ? 0 : 59);
        calendar.set(Calendar.MILLISECOND, start ? 0 : 999);
    }
}

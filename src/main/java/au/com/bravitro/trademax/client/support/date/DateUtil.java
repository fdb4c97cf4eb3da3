package au.com.bravitro.trademax.client.support.date;

import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return the date at 00:00:00.000 of its day
     */
    public static Date startOfDay(Date date) {
        // A null date gives null. Midnight is taken in the default time zone.
        return TimeBehaviour.START_OF_DAY.adjustTimeOfDate(date);
    }
}

package au.com.bravitro.trademax.client.support.subscription;

import java.util.concurrent.TimeUnit;

/**
 * How long after the last subscriber has gone the real unsubscribe waits.
 */
public class UnsubscribeDelay {
    /**
     * Values are not checked: zero, negative delays and a null unit are kept as given.
     */
    private final long delay;
    private final TimeUnit timeUnit;

    public UnsubscribeDelay(long delay, TimeUnit timeUnit) {
        this.delay = delay;
        this.timeUnit = timeUnit;
    }

    public long getDelay() {
        return delay;
    }

    public TimeUnit getTimeUnit() {
        return timeUnit;
    }
}

/*
 * Defers unsubscribe actions until a delay has passed. enqueueUnsubscribe stamps each action with
 * an expiry, the time returned by TimeProviderAspect plus the requested delay, and inserts it into
 * workList. A daemon scheduler posts FxThreadRunner to the JavaFX thread every 10 seconds, and
 * there expired actions are removed and run. workList is shared with FxThreadRunner, which reads
 * it in list order and stops at the first unexpired entry.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;

import com.dionglobal.trademax.common.util.ListUtils;
import com.google.inject.Singleton;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Manages delayed actual unsubscriptions.
 */
@Singleton
public class DelayedUnsubscribeManager {


    /**
     * A pending action paired with the absolute expiry, in milliseconds, after which it may run.
     */
    static class Work implements Comparable<Work>{
        private final long expiry;
        private final Runnable runner;

        private Work(long expiry, Runnable runner) {
            this.expiry = expiry;
            this.runner = runner;

        }

        public Runnable getRunner() {
            return runner;
        }

        public long getExpiry() {
            return expiry;
        }

        @Override
        public int compareTo(Work o) {
            if(this == o)
                return 0;
            // Orders by expiry. Two distinct items with equal expiry return -1 instead of 0, so no
            // two different Work objects ever compare as equal.
            int comp = Long.compare(expiry, o.expiry);
            if(comp != 0) return comp;
            return -1;
        }
    }

    /**
     * Package-private so FxThreadRunner can drain it.
     */
    final List<Work> workList = new ArrayList<>();
    private final Runnable fxThreadRunner = new FxThreadRunner(this);
    // Join point of the System.currentTimeMillis() call that TimeProviderAspect advises
    private static JoinPoint.StaticPart currentTimeStaticPart;

    static {
        initJoinPoints();
    }

    /**
     * Each instance starts its own single-thread daemon scheduler, so it never holds the JVM open.
     * The first run comes 10 seconds after construction and later runs 10 seconds after each one
     * finishes. That thread only posts to the FX thread, so workList is drained there.
     */
    public DelayedUnsubscribeManager() {

        // Schedule a task to perform the work in the FX Thread.
        Executors.newSingleThreadScheduledExecutor(
                new DefaultThreadFactory("DelayedUnsubscribeScheduler", true))
                        .scheduleWithFixedDelay(new Runnable() {
                            @Override
                            public void run() {
                                Platform.runLater(fxThreadRunner);
                            }
                        }, 10, 10, TimeUnit.SECONDS);

    }

    public void enqueueUnsubscribe(Runnable runner, UnsubscribeDelay unsubscribeDelay) {
        // Set the expiry at the configured interval, based on the time supplied by the aspect
        JoinPoint joinPoint = Factory.makeJP(currentTimeStaticPart, this, null);
        TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
        // The aspect receives a closure that can produce System.currentTimeMillis(), and the Long
        // it returns is the base time for the expiry.
        long expiryTime = Conversions.longValue(aspect.serverTimeOffsetMillis(new CurrentTimeClosure(new Object[] {this, joinPoint})
                .linkClosureAndJoinPoint(4096)));
        // Adds the delay converted to milliseconds: a delay of 30 SECONDS becomes 30000, so an
        // action enqueued at base time T expires at T + 30000.
        expiryTime += unsubscribeDelay.getTimeUnit().toMillis(unsubscribeDelay.getDelay());
        Work work = new Work(expiryTime, runner);
        ListUtils.binarySearchAdd(work, this.workList, null);
    }

    /**
     * Plain clock read that CurrentTimeClosure calls when it is run.
     */
    static final long currentTimeMillisAroundBody(DelayedUnsubscribeManager manager, JoinPoint joinPoint) {
        return System.currentTimeMillis();
    }

    /**
     * Builds the static join point describing the currentTimeMillis call. It runs once, from the
     * static initializer, and every enqueue reuses it.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("DelayedUnsubscribeManager.java", DelayedUnsubscribeManager.class);
        currentTimeStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("109", "currentTimeMillis", "java.lang.System", "", "", "", "long"), 51);
    }
}

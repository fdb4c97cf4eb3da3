/*
 * Runs on the JavaFX thread, posted there by DelayedUnsubscribeManager's scheduler, and executes
 * the queued unsubscribe actions whose expiry has passed. It gets the current time the same way
 * the manager stamps expiries, through TimeProviderAspect with a closure, so both sides read one
 * clock. It then walks the manager's workList from the front.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.aop.time.TimeProviderAspect;

import java.util.Iterator;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Handles {@link DelayedUnsubscribeManager.Work} in the FX Thread.
 */
class FxThreadRunner implements Runnable {

    final DelayedUnsubscribeManager manager;
    // Join point of the System.currentTimeMillis() call that TimeProviderAspect advises
    private static JoinPoint.StaticPart currentTimeStaticPart;

    static {
        initJoinPoints();
    }

    FxThreadRunner(DelayedUnsubscribeManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // An empty list skips the time lookup entirely.
        if(!manager.workList.isEmpty()) {
            JoinPoint joinPoint = Factory.makeJP(currentTimeStaticPart, this, null);
            TimeProviderAspect aspect = TimeProviderAspect.aspectOf();
            final long now = Conversions.longValue(aspect.serverTimeOffsetMillis(new FxThreadRunnerClosure(new Object[] {this, joinPoint})
                    .linkClosureAndJoinPoint(4096)));
            Iterator<DelayedUnsubscribeManager.Work> workIterator = manager.workList.iterator();
            // Iterate through the collection in order of expiry, un-subscribing as we go as long as the
            // expiry is before the current time
            DelayedUnsubscribeManager.Work work;
            // The loop relies on workList being ordered by expiry: it breaks at the first
            // unexpired item without looking further.
            while((work = workIterator.hasNext() ? workIterator.next() : null) != null) {
                // Strictly earlier than now, so an item whose expiry equals now waits for the next
                // tick. With a 10 second tick, an item expiring at T + 30000 runs on the first
                // tick after that instant, up to about 10 seconds late.
                if(work.getExpiry() < now) {
                    // Removed before it runs, so the item is gone even if its runner throws. Such
                    // an exception ends the rest of this pass.
                    workIterator.remove();
                    work.getRunner().run();
                }
                else
                    break;
            }
        }
    }

    static final long currentTimeMillisAroundBody(FxThreadRunner runner, JoinPoint joinPoint) {
        return System.currentTimeMillis();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("DelayedUnsubscribeManager.java", FxThreadRunner.class);
        currentTimeStaticPart = factory.makeSJP("method-call",
                factory.makeMethodSig("109", "currentTimeMillis", "java.lang.System", "", "", "", "long"), 26);
    }
}

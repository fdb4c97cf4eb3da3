/*
 * Exercises the subscription managers against a scripted quote feed. QuoteManager logs each
 * upstream subscribe and unsubscribe request, and it only delivers a Quote when the test calls
 * feed, so assertions can check exactly when the manager talks to its source. The first test
 * checks several rules: subscribers to one key share one upstream subscription, a throwing
 * subscriber does not stop delivery to the others, a repeated unsubscribe is harmless, and an
 * UnsubscribeDelay defers the release. The aggregator test joins two child feeds into one result.
 * The leak test drops a handle and waits for the detector's log report.
 */
package au.com.bravitro.trademax.client.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import au.com.bravitro.trademax.client.support.subscription.DelayedUnsubscribeManager;
import au.com.bravitro.trademax.client.support.subscription.Subscriber;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionHandle;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionLeakDetector;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionManagerAggregating;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionManagerImpl;
import au.com.bravitro.trademax.client.support.subscription.SubscriptionWrapper;
import au.com.bravitro.trademax.client.support.subscription.UnsubscribeDelay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

class SubscriptionsTest {

    /** Market data a feed hands out; disposed when the last subscriber has gone. */
    static class Quote implements Disposable {
        /**
         * Value passed to subscribers; Received records it as key=text and the aggregator joins
         * two of them with a space.
         */
        final String text;
        /**
         * Set by dispose; the first test reads it to confirm that the manager disposes the shared
         * quote once the last subscriber has left.
         */
        boolean disposed;

        Quote(String text) {
            this.text = text;
        }

        @Override
        public void dispose() {
            disposed = true;
        }
    }

    /** The client's part: a feed whose subscribe answers when the test feeds it, and whose unsubscribe is at once. */
    static class QuoteManager extends SubscriptionManagerImpl<String, Quote> {
        /**
         * Ordered log of upstream requests; synchronized because the test polls it while a delayed
         * release may still append to it.
         */
        final List<String> calls = Collections.synchronizedList(new ArrayList<>());
        /**
         * Null until the first test sets it; getUnsubscribeDelay returns it for every key, so with
         * null the release happens inside the unsubscribe call and with 50 ms it comes later.
         */
        UnsubscribeDelay delay;

        QuoteManager(DelayedUnsubscribeManager delayedUnsubscribeManager) {
            super(delayedUnsubscribeManager);
        }

        @Override
        protected void doSubscribeAsync(String key) {
            // Only records the request; the quote arrives later through feed, so the test controls
            // when data exists.
            calls.add("subscribe " + key);
        }

        @Override
        protected void doUnsubscribeAsync(String key) {
            calls.add("unsubscribe " + key);
            // Confirms the release at once, so the manager can finish tearing down the key within
            // the same call.
            unsubscribed(key);
        }

        @Override
        protected UnsubscribeDelay getUnsubscribeDelay(String key) {
            return delay;
        }

        /**
         * Hands the quote to the manager's subscribed callback, which the test expects to reach
         * each subscriber of the key.
         */
        void feed(String key, Quote quote) {
            subscribed(key, quote);
        }
    }

    /**
     * Collects deliveries as key=text strings so that assertions can compare whole lists.
     */
    static class Received implements Subscriber<String, Quote> {
        final List<String> quotes = Collections.synchronizedList(new ArrayList<>());

        @Override
        public void subscribed(String key, Quote quote) {
            quotes.add(key + "=" + quote.text);
        }
    }

    /**
     * One delay manager shared by every manager that the tests build in this class.
     */
    private static final DelayedUnsubscribeManager DELAYS = Fx.call(DelayedUnsubscribeManager::new);

    @Test
    void subscriptionsAreSharedCountedAndReleasedAfterTheirDelay() {
        QuoteManager feed = new QuoteManager(DELAYS);
        Received first = new Received();
        Received second = new Received();
        Subscriber<String, Quote> failing = (key, quote) -> {
            throw new IllegalStateException("subscriber fault");
        };
        // The throwing subscriber is registered first, so the later assertions show that its fault
        // does not keep the quote from the other two.
        SubscriptionHandle failingHandle = feed.subscribe("BHP", failing);
        SubscriptionHandle firstHandle = feed.subscribe("BHP", first);
        // The wrapper subscribes through the same manager, making it a third subscriber on BHP.
        SubscriptionWrapper<String, Quote> wrapper = new SubscriptionWrapper<>(feed);
        wrapper.subscribe("BHP", second);
        // Three subscribers but one upstream request, because the manager shares the key.
        assertEquals(List.of("subscribe BHP"), feed.calls);
        Quote bhp = new Quote("45.10");
        feed.feed("BHP", bhp);
        assertEquals(List.of("BHP=45.10"), first.quotes);
        assertEquals(List.of("BHP=45.10"), second.quotes);
        // One key is subscribed and three subscribers are counted, the failing one included.
        assertEquals(1, feed.getSubscribedCount());
        assertEquals(3, feed.getSubscribersCount());

        failingHandle.unsubscribe();
        firstHandle.unsubscribe();
        // A second unsubscribe on the same handle must not remove another subscriber: the count
        // stays at 1, held by the wrapper.
        firstHandle.unsubscribe();
        assertEquals(1, feed.getSubscribersCount());
        // No upstream release happens while any subscriber remains.
        assertEquals(List.of("subscribe BHP"), feed.calls);
        // The last subscriber leaves with no delay set, so the release and the disposal of the
        // quote both happen in this call.
        wrapper.unsubscribe();
        assertEquals(List.of("subscribe BHP", "unsubscribe BHP"), feed.calls);
        assertTrue(bhp.disposed);
        // With nothing subscribed, no debug stack traces are left.
        assertTrue(feed.getDebugStackTraces().isEmpty());

        // From here on, every key waits 50 ms before it is released.
        feed.delay = new UnsubscribeDelay(50, TimeUnit.MILLISECONDS);
        SubscriptionHandle leaving = feed.subscribe("CBA", first);
        feed.feed("CBA", new Quote("101.20"));
        leaving.unsubscribe();
        // Subscribing again within the delay reuses what the manager holds: second receives the
        // CBA quote at once, without another feed call.
        SubscriptionHandle staying = feed.subscribe("CBA", second);
        assertEquals(List.of("BHP=45.10", "CBA=101.20"), second.quotes);
        // Waits until the manager counts only the staying subscriber.
        Fx.waitUntil(() -> feed.getSubscribersCount() == 1);
        // Debug traces list live keys in the form "Key: CBA".
        assertTrue(feed.getDebugStackTraces().contains("Key: CBA"));
        staying.unsubscribe();
        // The 50 ms delay keeps the upstream release out of the unsubscribe call itself.
        assertFalse(feed.calls.contains("unsubscribe CBA"));
        Fx.waitUntil(() -> feed.calls.contains("unsubscribe CBA"));
        assertEquals(0, feed.getSubscribersCount());
    }

    /**
     * Keys that identify the two child managers inside the aggregator.
     */
    enum Children implements SubscriptionManagerAggregating.Child { PRICE, SYMBOL }

    /**
     * Combines a price feed and a symbol feed into one quote whose text is the symbol followed by
     * the price.
     */
    static class QuoteAndName extends SubscriptionManagerAggregating<String, Quote> {
        QuoteAndName(QuoteManager prices, QuoteManager symbols) {
            super(DELAYS);
            registerSubscriptionManager(Children.PRICE, prices);
            registerSubscriptionManager(Children.SYMBOL, symbols);
        }

        @Override
        public Quote buildResult(Map<Child, Disposable> results) {
            // results maps each registered Child to its value; with SYMBOL "BHP Group" and PRICE
            // "45.10" this builds "BHP Group 45.10".
            return new Quote(((Quote) results.get(Children.SYMBOL)).text + " " + ((Quote) results.get(Children.PRICE)).text);
        }

        @Override
        protected UnsubscribeDelay getUnsubscribeDelay(String key) {
            // No delay, so unsubscribing releases both children at once, as the test asserts
            // straight after.
            return null;
        }
    }

    @Test
    void aggregatorDeliversOnceEveryChildHasDataAndReleasesThemAll() {
        QuoteManager prices = new QuoteManager(DELAYS);
        QuoteManager symbols = new QuoteManager(DELAYS);
        Received received = new Received();
        // One subscribe on the aggregator fans out to one subscribe on each child.
        SubscriptionHandle handle = new QuoteAndName(prices, symbols).subscribe("BHP", received);
        assertEquals(List.of("subscribe BHP"), prices.calls);
        assertEquals(List.of("subscribe BHP"), symbols.calls);
        prices.feed("BHP", new Quote("45.10"));
        // Only the price has arrived, so nothing is delivered yet.
        assertEquals(List.of(), received.quotes);
        symbols.feed("BHP", new Quote("BHP Group"));
        assertEquals(List.of("BHP=BHP Group 45.10"), received.quotes);

        // Releasing the aggregated handle unsubscribes every child.
        handle.unsubscribe();
        assertEquals(List.of("subscribe BHP", "unsubscribe BHP"), prices.calls);
        assertEquals(List.of("subscribe BHP", "unsubscribe BHP"), symbols.calls);
    }

    @Test
    void aDroppedHandleIsReportedAsALeak() {
        List<String> reports = Collections.synchronizedList(new ArrayList<>());
        // Captures log messages and marks those that carry a throwable, which the test expects to
        // hold the stack of the subscribe call.
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                reports.add(record.getMessage() + (record.getThrown() != null ? " with stack" : ""));
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // The handler goes on the logger named after the detector class, and finally removes it so
        // that later tests are not affected.
        Logger logger = Logger.getLogger(SubscriptionLeakDetector.class.getName());
        logger.addHandler(handler);
        try {
            QuoteManager feed = new QuoteManager(DELAYS);
            // The returned handle is discarded at once and is left unreachable.
            feed.subscribe("LEAKY", new Received());
            // Requests collection every 50 ms for up to 10 s, because a report can only appear
            // once the handle has been collected.
            long end = System.currentTimeMillis() + 10_000;
            while (reports.isEmpty() && System.currentTimeMillis() < end) {
                System.gc();
                Fx.pause(50);
            }
            // The message text is passed as the failure message, so a wrong report shows what was
            // actually logged.
            assertTrue(reports.get(0).startsWith("Leaked SubscriptionHandle Detected. key=LEAKY subscriber="), reports.get(0));
            assertTrue(reports.get(0).endsWith(" with stack"));
        } finally {
            logger.removeHandler(handler);
        }
    }
}

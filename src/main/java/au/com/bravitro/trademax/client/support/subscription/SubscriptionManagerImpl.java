/*
 * Tracks subscriptions per key and reference-counts them, so one underlying subscription serves
 * all callers of the same key. The first subscribe for an UNSUBSCRIBED key sets it to SUBSCRIBING
 * and calls doSubscribeAsync. Callers that arrive before the data are queued as waiters. The
 * subclass's later call to subscribed stores the data and promotes all waiters to subscribers.
 * When the last subscriber of a SUBSCRIBED key leaves, doUnsubscribeAsync runs, and the subclass's
 * call to unsubscribed disposes the data. If new waiters arrived in the meantime, unsubscribed
 * starts over.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.softee.management.annotation.Description;
import org.softee.management.annotation.ManagedAttribute;
import org.softee.management.annotation.ManagedOperation;

/**
 * This abstract class contains core logic to aggregate subscription calls and
 * route to other subscription providers.
 */
public abstract class SubscriptionManagerImpl<K, T extends Disposable> implements SubscriptionManager<K, T> {

	/**
	 * Read once, when the class loads, from the DebugSubscriptions system property. When true,
	 * subscribe records a stack per key and subscriber so getDebugStackTraces can report live
	 * subscriptions.
	 */
	private static final boolean DEBUG_SUBSCRIPTIONS = Boolean.getBoolean("DebugSubscriptions");
	
    private final Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * subscribe, unsubscribe, subscribed and unsubscribed each hold this lock for their whole
     * body. Subscriber callbacks and the doSubscribeAsync/doUnsubscribeAsync calls therefore run
     * under it. Because the lock is reentrant, a subclass may call subscribed from inside
     * doSubscribeAsync on the same thread.
     */
    private final Object mutex = new Object();

    /**
     * A missing key counts as UNSUBSCRIBED, and getStatus inserts it on first lookup. Nothing here
     * removes entries, so the map grows with every key ever seen.
     */
    private final Map<K, SubscriptionStatus> _status = new HashMap<K, SubscriptionStatus>();
    /**
     * Callers that have already been handed data for the key. The multimap keeps duplicates, so
     * the same subscriber added twice needs two removals.
     */
    private final Multimap<K, Subscriber<K, T>> _subscribers = ArrayListMultimap.create();
    /**
     * Callers registered while the key was not SUBSCRIBED; each waits for the next call to
     * subscribed.
     */
    private final Multimap<K, Subscriber<K, T>> _waiters = ArrayListMultimap.create();
    /**
     * Latest data per key. subscribed sets it and unsubscribed disposes and removes it.
     */
    private final Map<K, T> _data = new HashMap<K, T>();

    //These are only for debugging live subscribers
    private final Map<KeyAndSubscriber<K, T>, Throwable> _debug = new HashMap<KeyAndSubscriber<K, T>, Throwable>();

    /**
     * Receives the deferred unsubscribe when getUnsubscribeDelay returns a positive delay.
     */
    private final DelayedUnsubscribeManager delayedUnsubscribeManager;

    //Start status methods.
    private void setStatus(K key, SubscriptionStatus status) {
        _status.put(key, status);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "status(" + key + ") = " + status);
        }
    }

    private void addWaiter(K key, Subscriber<K, T> subscriber) {
        _waiters.put(key, subscriber);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "waiters(" + key + ") = " + _waiters.size());
        }
    }

    private void addSubscriber(K key, Subscriber<K, T> subscriber) {
        _subscribers.put(key, subscriber);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "subscribers(" + key + ") = " + _subscribers.size());
        }
    }

    private boolean removeWaiter(K key, Subscriber<K, T> subscriber) {
        boolean removed = _waiters.remove(key, subscriber);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "waiters(" + key + ") = " + _waiters.size());
        }
        return removed;
    }

    private boolean removeSubscriber(K key, Subscriber<K, T> subscriber) {
        boolean removed = _subscribers.remove(key, subscriber);
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "subscribers(" + key + ") = " + _subscribers.size());
        }
        return removed;
    }

    private Collection<Subscriber<K, T>> getWaiters(K key) {
        return _waiters.get(key);
    }

    protected T getData(K k) {
        return _data.get(k);
    }

    private void setData(K key, T data) {
        _data.put(key, data);
    }

    private void clearData(K key) {
        _data.remove(key);
    }


    protected Iterable<Map.Entry<K, T>> dataIterator() {
        return Collections.unmodifiableMap(_data).entrySet();
    }

    /**
     * Has a side effect: an unknown key is stored as UNSUBSCRIBED before being returned.
     */
    private SubscriptionStatus getStatus(K key) {
        SubscriptionStatus result = _status.get(key);
        if (result != null) {
            return result;
        }
        _status.put(key, SubscriptionStatus.UNSUBSCRIBED);
        return SubscriptionStatus.UNSUBSCRIBED;
    }

    /**
     * Multimap.get returns an empty collection, not null, for an unknown key, so size() is safe
     * here.
     */
    private boolean noMoreSubscribers(K key) {
        final Collection<Subscriber<K, T>> subscribers = _subscribers.get(key);
        if (subscribers.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Create an instance of the subscription manager
     *
     * @param delayedUnsubscribeManager delayed unsubscribe manager. If you
     * wanted a global space to manage the delays, make sure you reference the
     * global delayed manager here.
     */
    protected SubscriptionManagerImpl(DelayedUnsubscribeManager delayedUnsubscribeManager) {
        this.delayedUnsubscribeManager = delayedUnsubscribeManager;
    }

    @Override
    public SubscriptionHandle subscribe(final K key, final Subscriber<K, T> subscriber) {
        synchronized (mutex) {
        	if (DEBUG_SUBSCRIPTIONS) {
        		_debug.put(new KeyAndSubscriber<K, T>(key, subscriber), new Exception());
        		logger.log(Level.INFO, String.format("subscribe() key=%s, subscriber=%s", key, subscriber));
        	}
            // In SUBSCRIBING and UNSUBSCRIBING the caller only queues. When the key is
            // UNSUBSCRIBING, unsubscribed later sees the waiter and starts a fresh subscribe.
            switch (getStatus(key)) {
                case UNSUBSCRIBED:
                    addWaiter(key, subscriber);
                    initiateSubscribe(key);
                    break;
                case SUBSCRIBING:
                    addWaiter(key, subscriber);
                    break;
                case SUBSCRIBED:
                    addSubscriber(key, subscriber);
                    // The callback runs at once on the calling thread, still holding the lock,
                    // with the data already stored.
                    doSubscribed(subscriber, key, getData(key));
                    break;
                case UNSUBSCRIBING:
                    addWaiter(key, subscriber);
                    break;
            }
            SubscriptionHandle subscriptionHandle = new SubscriptionHandle() {
                // Makes unsubscribe act only once per handle; later calls do nothing.
                boolean run = false;

                @Override
                public void unsubscribe() {
                    if (!run) {
                        run = true;
                        UnsubscribeDelay unsubscribeDelay = getUnsubscribeDelay(key);
                        // A null delay or a delay of zero or less releases the subscription at
                        // once.
                        if (unsubscribeDelay == null || unsubscribeDelay.getDelay() <= 0) {
                            performUnsubscribe();
                        } else {
                            delayedUnsubscribeManager.enqueueUnsubscribe(new Runnable() {
                                @Override
                                public void run() {
                                    performUnsubscribe();
                                }
                            }, unsubscribeDelay);
                        }
                    }
                }

                private void performUnsubscribe() {
                    SubscriptionManagerImpl.this.unsubscribe(key, subscriber);
                }
            };
            return SubscriptionLeakDetector.applyLeakDetection(subscriber, key, subscriptionHandle);
        }
    }

    /**
     * Retrieve the {@link UnsubscribeDelay} strategy for the key; an
     * implementation must be provided.
     *
     * @param key the key being used in this subscription.
     *
     * @return the unsubscribe delay; null or a non-positive delay unsubscribes
     * immediately.
     */
    protected abstract UnsubscribeDelay getUnsubscribeDelay(K key);

    /**
     * Runs directly or from the delayed queue. The key's status may have changed since the handle
     * was created, so each state is handled separately.
     */
    private void unsubscribe(K key, Subscriber<K, T> subscriber) {
        synchronized (mutex) {
        	if (DEBUG_SUBSCRIPTIONS) {
        		_debug.remove(new KeyAndSubscriber<K, T>(key, subscriber));
        		logger.log(Level.INFO, String.format("unsubscribe() key=%s, subscriber=%s", key, subscriber));
        	}  
            switch (getStatus(key)) {
                case UNSUBSCRIBED:
                    logger.log(Level.SEVERE, String.format("Unsubscribe call while not subscribed, key=%s, subscriber=%s", key, subscriber));
                    break;
                // Removes from both collections because the caller may still be a waiter or
                // already a subscriber. No unsubscribe starts here. If every waiter leaves during
                // SUBSCRIBING, subscribed later finds none and unsubscribes itself.
                case SUBSCRIBING:
                case UNSUBSCRIBING:
                    boolean removedSubscriber = removeSubscriber(key, subscriber);
                    boolean removedWaiter = removeWaiter(key, subscriber);
                    if (!removedSubscriber && !removedWaiter) {
                        logger.log(Level.WARNING, String.format("Unsubscribe call for unknown subscriber key=%s, subscriber=%s", key, subscriber));
                    }
                    break;
                case SUBSCRIBED:
                    // Only removing the last subscriber starts the real unsubscribe. With
                    // subscribers [A, B], A leaving keeps the key SUBSCRIBED, and B leaving moves
                    // it to UNSUBSCRIBING.
                    if (removeSubscriber(key, subscriber)) {
                        if (noMoreSubscribers(key)) {
                            if (logger.isLoggable(Level.FINE)) {
                                logger.log(Level.FINE, String.format("No more subscribers for key = %s, initiating unsubscribe", key));
                            }
                            initiateUnsubscribe(key);
                        }
                    } else {
                        logger.log(Level.SEVERE, String.format("Unsubscribe call for unknown subscriber key=%s, subscriber=%s", key, subscriber));
                    }
                    break;
            }
        }
    }

    /**
     * The status is set before doSubscribeAsync. A synchronous subclass that calls subscribed from
     * within doSubscribeAsync therefore overwrites it with SUBSCRIBED rather than being
     * overwritten.
     */
    private void initiateSubscribe(K key) {
        setStatus(key, SubscriptionStatus.SUBSCRIBING);
        doSubscribeAsync(key);
    }

    private void initiateUnsubscribe(K key) {
        setStatus(key, SubscriptionStatus.UNSUBSCRIBING);
        doUnsubscribeAsync(key);
    }

    /**
     * Exceptions from one subscriber are logged and swallowed, so the rest are still notified and
     * the lock-holding caller continues.
     */
    private void doSubscribed(Subscriber<K, T> subscriber, K key, T data) {
        try {
            subscriber.subscribed(key, data);
        } catch (Exception e) {
            logger.log(Level.WARNING, String.format("Subscriber with key = %s, threw unhandled Exception", key), e);
        }
    }

    /**
     * Called by the subclass when data for the key is ready.
     */
    protected void subscribed(K key, T data) {
        synchronized (mutex) {
            setData(key, data);
            setStatus(key, SubscriptionStatus.SUBSCRIBED);
            Collection<Subscriber<K, T>> waiters = getWaiters(key);
            if (waiters.size() > 0) {
                // The waiters are copied and cleared first because callbacks may call subscribe or
                // unsubscribe on this same thread, which would change the live collection during
                // the loop.
                final Collection<Subscriber<K, T>> waitersCopy = new ArrayList<Subscriber<K, T>>(waiters);
                waiters.clear();
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, String.format("notifying %d waiters for key = %s", waitersCopy.size(), key));
                }
                //Register all waiters as subscribers before notifying any of them.
                for (Subscriber<K, T> waiter : waitersCopy) {
                    // If notifying happened while registering, a first waiter that unsubscribes in
                    // its callback would leave zero subscribers. That would start an unsubscribe
                    // while later waiters still expect data.
                    addSubscriber(key, waiter);
                }
                for (Subscriber<K, T> waiter : waitersCopy) {
                    doSubscribed(waiter, key, data);
                }
            } else {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, String.format("subscribers gone for key = %s, initiating unsubscribe", key));
                }
                // Example: A subscribes (SUBSCRIBING, waiters [A]), then A unsubscribes (waiters
                // empty). When subscribed(k, d) arrives, d is stored, then the key goes straight
                // to UNSUBSCRIBING, and unsubscribed later disposes d.
                initiateUnsubscribe(key);
            }
        }
    }

    /**
     * Called by the subclass once doUnsubscribeAsync has completed.
     */
    protected void unsubscribed(K key) {
        synchronized (mutex) {
            disposeData(getData(key));
            clearData(key);
            setStatus(key, SubscriptionStatus.UNSUBSCRIBED);
            // These waiters arrived while the key was UNSUBSCRIBING, so a new subscribe cycle
            // begins for them.
            if (getWaiters(key).size() > 0) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, String.format("new subscribers for key = %s, initiating subscribe", key));
                }
                initiateSubscribe(key);
            }
        }
    }

    /**
     * Overridable hook; the default releases the data by calling dispose on it.
     */
    protected void disposeData(T data) {
        data.dispose();
    }

    /**
     * Initiate an asynchronous subscribe operation.
     *
     * It is the responsibility of the subclass to call subscribed(key, data)
     * once the subscription is complete.
     *
     * @param key the key to subscribe
     */
    protected abstract void doSubscribeAsync(K key);

    /**
     * The subclass must eventually call unsubscribed(key) to finish the cycle.
     */
    protected abstract void doUnsubscribeAsync(K key);

    @ManagedAttribute
    @Description("The total number of subscribed items")
    public int getSubscribedCount() {
        // Counts keys, not callers: one key with ten subscribers counts once.
        int count = 0;
        synchronized (mutex) {
            for (SubscriptionStatus subscriptionStatus: _status.values()) {
                if (subscriptionStatus == SubscriptionStatus.SUBSCRIBED) count++;
            }
        }
        return count;
    }

    @ManagedAttribute
    @Description("The total number of subscribers")
    public int getSubscribersCount() {
        // Counts all subscriber entries across keys, including duplicates. Waiters are not
        // counted.
        return _subscribers.entries().size();
    }

    @ManagedOperation
    @Description("Stack traces for live subscriptions. Records the stack to the subscribe() to aid fixing leaky subscriptions.")
    public String getDebugStackTraces() {
        // Returns an empty string unless DEBUG_SUBSCRIPTIONS is set. Each entry gives the key, the
        // subscriber, and the stack captured by the Exception created in subscribe.
        StringBuilder sb = new StringBuilder();
        if (DEBUG_SUBSCRIPTIONS) {
	        synchronized(mutex) {
	            for (Map.Entry<KeyAndSubscriber<K, T>, Throwable> entry: _debug.entrySet()) {
	                KeyAndSubscriber<K, T> keyAndSubscriber = entry.getKey();
	                Throwable stackTrace = entry.getValue();
	                StringWriter stringWriter = new StringWriter();
	                PrintWriter printWriter = new PrintWriter(stringWriter);
	                stackTrace.printStackTrace(printWriter);
	                if (sb.length() > 0) {
	                    sb.append('\n');
	                }
	                sb.append("Key: ").append(keyAndSubscriber.getKey()).append('\n');
	                sb.append("Subscriber: ").append(keyAndSubscriber.getSubscriber()).append('\n');
	                sb.append("Subscribe StackTrace: ").append(stringWriter.toString()).append('\n');
	            }
	        }
        }
        return sb.toString();
    }

    /**
     * Key for the debug map, equal when both the key and the subscriber are equal, with nulls
     * allowed. Subscribing the same pair twice keeps one entry, and the first unsubscribe removes
     * it.
     */
    private static class KeyAndSubscriber<K, T extends Disposable> {
        private final K key;
        private final Subscriber<K, T> subscriber;

        private KeyAndSubscriber(K key,
                                 Subscriber<K, T> subscriber) {
            this.key = key;
            this.subscriber = subscriber;
        }

        public K getKey() {
            return key;
        }

        public Subscriber<K, T> getSubscriber() {
            return subscriber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            KeyAndSubscriber that = (KeyAndSubscriber)o;
            if (this.key != null ? !this.key.equals(that.key) : that.key != null) return false;
            if (this.subscriber != null ? !this.subscriber.equals(that.subscriber) : that.subscriber != null)
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int result = this.key != null ? this.key.hashCode() : 0;
            result = 31 * result + (this.subscriber != null ? this.subscriber.hashCode() : 0);
            return result;
        }
    }

    /**
     * Lifecycle of one key. It cycles UNSUBSCRIBED, SUBSCRIBING, SUBSCRIBED, UNSUBSCRIBING and
     * back, moved only by the methods above.
     */
    enum SubscriptionStatus {
        /**
         * Unsubscribed is the default state.
         */
        UNSUBSCRIBED,
        /**
         * Subscribing is the state when a request has been made for the data.
         */
        SUBSCRIBING,
        /**
         * Subscribed indicates that the data is current and authoritative.
         */
        SUBSCRIBED,
        /**
         * Unsubscribing is the state when a request has been made to unsubscribe the data.
         */
        UNSUBSCRIBING
    }
}

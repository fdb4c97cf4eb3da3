/*
 * Detects subscription handles that are garbage collected without unsubscribe having been called.
 * When the level read from a system property is not NONE, applyLeakDetection wraps a handle in
 * TrackedSubscriptionHandle, which owns a SubscriptionTracker. The tracker is a phantom reference
 * to the wrapper, registered on a shared ReferenceQueue and linked into a static list. A daemon
 * thread takes each enqueued tracker, logs it at SEVERE if its unsubscribed flag is still false,
 * and then unlinks it. At ADVANCED the log also carries the stack captured when the tracker was
 * built.
 */
package au.com.bravitro.trademax.client.support.subscription;

import au.com.bravitro.trademax.client.support.Disposable;

import io.netty.util.concurrent.DefaultThreadFactory;

import java.lang.ref.PhantomReference;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A static utility class to detect leaks etc in {@link SubscriptionHandle}s. Subscriber code should
 * leverage this class when creating the {@link SubscriptionHandle} that will be returned on subscribe.
 */
public class SubscriptionLeakDetector {

    private static final Logger logger = Logger.getLogger(SubscriptionLeakDetector.class.getName());
    private final static ReferenceQueue<SubscriptionHandle> referenceQueue = new ReferenceQueue(); // NOSONAR
    /**
     * Detection is off unless the system property asks for it.
     */
    private final static DetectionLevel DEFAULT_DETECTION_LEVEL = DetectionLevel.NONE; // NOSONAR
    private final static DetectionLevel DETECTION_LEVEL;
    /**
     * The static list keeps every tracker strongly reachable. A reference object that is itself
     * collected is never enqueued, so without the list a leak would go unseen.
     */
    private static SubscriptionTracker head;
    private static SubscriptionTracker tail;
    private static final Object linkedListMonitor = new Object();
    /**
     * ADVANCED also records creation stack traces, BASIC logs only key and subscriber, and NONE
     * returns handles unwrapped and starts no thread.
     */
    private static enum DetectionLevel {
        ADVANCED,
        BASIC,
        NONE
    }

    static {
        // The level is fixed once, at class load; changing the system property afterwards has no
        // effect.
        DETECTION_LEVEL = getDetectionLevel();
        if(DETECTION_LEVEL != DetectionLevel.NONE) {
            // A single daemon thread, so it never keeps the JVM alive.
            final ExecutorService executorService = Executors.newSingleThreadExecutor(new DefaultThreadFactory("SubscriptionLeakDetector", true));
            executorService.submit(new Runnable() {
                @Override
                public void run() {
                    while (!Thread.currentThread().isInterrupted()) {
                        try {
                            // Blocks until the garbage collector enqueues a tracker whose wrapper
                            // has become unreachable.
                            final Reference<? extends SubscriptionHandle> reference = referenceQueue.remove();
                            if (reference instanceof SubscriptionTracker) {
                                final SubscriptionTracker tracker = (SubscriptionTracker)reference;
                                // Trackers that were unsubscribed are still enqueued when their
                                // wrapper is collected; they are only unlinked, not logged.
                                if (!tracker.isUnsubscribed()) {
                                    // SubscriptionHandle leak
                                    if(tracker.getException() != null) {
                                        logger.log(Level.SEVERE, String.format("Leaked SubscriptionHandle Detected. key=%s subscriber=%s", tracker.getKey(), tracker.getSubscriber()), tracker.getException());
                                    } else {
                                        logger.log(Level.SEVERE, String.format("Leaked SubscriptionHandle Detected. key=%s subscriber=%s", tracker.getKey(), tracker.getSubscriber()));
                                    }
                                }
                                // Unlinking drops the list's strong reference, so the tracker
                                // itself can now be collected.
                                tracker.remove();
                            }
                        } catch (InterruptedException e) {
                            // Restores the interrupt flag so the loop condition ends the thread.
                            Thread.currentThread().interrupt();
                        }
                    }
                }
            });
        }
    }

    private static DetectionLevel getDetectionLevel() {
        // The property name is the fully qualified class name plus ".level".
        final String detectionLevelString = System.getProperty(SubscriptionLeakDetector.class.getName() + ".level");
        DetectionLevel level = DEFAULT_DETECTION_LEVEL;
        if(detectionLevelString != null) {
            try {
                // Upper-cased and trimmed, so " basic" selects BASIC. An unknown value such as
                // "full" logs a warning and falls back to NONE.
                level = DetectionLevel.valueOf(detectionLevelString.toUpperCase().trim());
            } catch (Exception e) {
                logger.warning(String.format("Unknown detection level '%s', using default '%s'", detectionLevelString, level.name()));
            }
        }
        return level;
    }

    /**
     * At NONE the handle comes back unchanged. Otherwise the caller must keep and use the returned
     * wrapper: only unsubscribe calls on the wrapper mark the tracker, and a leak is judged by
     * when the wrapper becomes unreachable. Subscriber and key are captured as strings here, so a
     * null prints as "null".
     */
    public static <K, T extends Disposable> SubscriptionHandle applyLeakDetection(Subscriber<K, T> subscriber, K key, SubscriptionHandle subscriptionHandle) {
        if(DETECTION_LEVEL != DetectionLevel.NONE)
            return new TrackedSubscriptionHandle(String.valueOf(subscriber), String.valueOf(key), subscriptionHandle);
        else
            return subscriptionHandle;
    }

    private static class TrackedSubscriptionHandle implements SubscriptionHandle {

        private final SubscriptionHandle subscriptionHandle;
        private final SubscriptionTracker tracker;

        private TrackedSubscriptionHandle(String subscriber, String key, SubscriptionHandle subscriptionHandle) {
            this.subscriptionHandle = subscriptionHandle;
            // The tracker's referent is this wrapper, so collecting the wrapper is what triggers
            // the check.
            this.tracker = new SubscriptionTracker(subscriber, key, this);
        }

        @Override
        public void unsubscribe() {
            try {
                this.subscriptionHandle.unsubscribe();
            } finally {
                // In finally, so the tracker is marked even when the wrapped unsubscribe throws;
                // the exception still propagates to the caller.
                this.tracker.unsubscribe();
            }
        }
    }

    private static class SubscriptionTracker extends PhantomReference<SubscriptionHandle> {
        /**
         * At ADVANCED, an Exception created here captures the stack at subscribe time, and it is
         * logged with a leak to show where the handle came from.
         */
        private final Exception exception = DETECTION_LEVEL == DetectionLevel.ADVANCED ? new Exception() : null;
        private final String subscriber;
        private final String key;
        /**
         * Volatile because the caller's thread writes it and the detector thread reads it.
         */
        private volatile boolean unsubscribed;

        // Doubly linked list across all SubscriptionTrackers
        private SubscriptionTracker prev, next;

        private SubscriptionTracker(String subscriber, String key, SubscriptionHandle subscriptionHandle) {
            super(subscriptionHandle, referenceQueue);
            this.subscriber = subscriber;
            this.key = key;

            // Appends at the tail under the shared monitor; for the first tracker, head and tail
            // both become this.
            synchronized (linkedListMonitor) {
                // Keep track of all the subscription trackers in a linked list.
                if (head == null) {
                    head = this;
                }
                if (tail != null) {
                    tail.next = this;
                    prev = tail;
                }
                tail = this;
            }
        }

        /**
         * Unlinks from any position. A middle node joins its neighbours, a head or tail passes its
         * role on, and a sole node clears both ends. The node's own links are cleared afterwards.
         * It is called from the detector thread once the check is done.
         */
        public void remove() {
            synchronized (linkedListMonitor) {
                if(prev != null) {
                    prev.next = next;
                    if(this == tail)
                        tail = prev;
                }
                if(next != null) {
                    next.prev = prev;
                    if(this == head)
                        head = next;
                }
                if(head == this)
                    head = null;
                if(tail == this)
                    tail = null;

                prev = null;
                next = null;
            }
        }

        public boolean isUnsubscribed() {
            return unsubscribed;
        }

        public void unsubscribe() {
            this.unsubscribed = true;
        }

        public Exception getException() {
            return exception;
        }

        public String getKey() {
            return key;
        }

        public String getSubscriber() {
            return subscriber;
        }
    }

}
